/*
 * Declares one package-level integer constant with the value 10000.
 */
package com.intellij.spaceport.gateway.rd.list

const val SPACE_GATEWAY_TRY_TO_CONNECT_CREATED_TIMEOUT = 10000
