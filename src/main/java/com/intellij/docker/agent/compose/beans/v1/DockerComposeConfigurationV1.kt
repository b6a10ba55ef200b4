package com.intellij.docker.agent.compose.beans.v1

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase

/** A compose file of the first format: every top-level key is a service. */
class DockerComposeConfigurationV1(val services: Map<String, DockerComposeServiceV1>) : DockerComposeConfiguration {
  override fun <R> accept(visitor: DockerComposeConfiguration.Visitor<R>): R = visitor.visit(this)
}

/**
 * Declares no properties, so nothing of a service's contents is kept.
 */
class DockerComposeServiceV1 : DockerComposeServiceBase
