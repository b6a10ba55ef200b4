package com.intellij.docker.remote.compose.target

import com.intellij.docker.agent.compose.beans.DockerComposePort

/**
 * Mutates this port in place and returns the same instance, so callers holding the original see
 * the change.
 */
internal fun DockerComposePort.withFixedHostAddress(): DockerComposePort {
  // A missing host address defaults to all interfaces.
  if (hostAddress == null) {
    hostAddress = "0.0.0.0"
  }
  return this
}
