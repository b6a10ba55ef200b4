// Stand-in for the IDE's RuntimeConfigurationException (com.intellij.execution.configurations): a run configuration's
// problem, shown as a warning.
package com.intellij.execution.configurations

import com.intellij.openapi.options.ConfigurationException

open class RuntimeConfigurationException(message: String) : ConfigurationException(message)
