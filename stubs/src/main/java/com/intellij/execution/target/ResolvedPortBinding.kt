// Stand-in for the IDE's ResolvedPortBinding (com.intellij.execution.target): where a port binding ends up, on this
// machine and on the target.
package com.intellij.execution.target

data class ResolvedPortBinding(val localEndpoint: HostPort, val targetEndpoint: HostPort)
