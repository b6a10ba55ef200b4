/*
 * A logger shared across the package, created with CreateParameterDialog as its category.
 */
package com.intellij.spaceport.gateway.spaceport.parameters

import com.intellij.openapi.diagnostic.logger

internal val LOG = logger<CreateParameterDialog>()
