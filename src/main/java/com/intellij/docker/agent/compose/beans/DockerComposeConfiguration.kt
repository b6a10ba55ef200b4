package com.intellij.docker.agent.compose.beans

import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2

/**
 * A compose file model, in the layout of the first file format (services at the top) or the later
 * one (services under `services`).
 */
interface DockerComposeConfiguration {
  /**
   * Calls the visit overload for this file's format, so callers handle both formats without type
   * checks.
   */
  fun <R> accept(visitor: Visitor<R>): R

  interface Visitor<R> {
    fun visit(configuration: DockerComposeConfigurationV1): R
    fun visit(configuration: DockerComposeConfigurationV2): R
  }
}

/** A service of a compose file model. */
interface DockerComposeServiceBase
