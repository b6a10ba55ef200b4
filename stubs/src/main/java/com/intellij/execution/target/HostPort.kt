// Stand-in for the IDE's HostPort (com.intellij.execution.target): a host and a port.
package com.intellij.execution.target

data class HostPort(val host: String, val port: Int)
