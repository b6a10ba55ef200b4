/*
 * Loads the compose documentation once, on first request, and serves it as a map from help id to
 * element.
 */
package com.intellij.docker.agent.documentation

import java.util.Properties

/**
 * The documentation of the compose file's keys, from documentation/docker-compose.properties (help id
 * to text).
 */
object DockerDocumentationProvider {
  private val composeDocumentation: Map<String, DockerDocumentationElement> by lazy {
    val properties = Properties()
    // A missing resource leaves the map empty rather than failing.
    DockerDocumentationProvider::class.java.getResourceAsStream("/documentation/docker-compose.properties")?.use(properties::load)
    properties.stringPropertyNames().associateWith { DockerDocumentationElement(it, properties.getProperty(it)) }
  }

  /**
   * Callable from Java as a static method.
   */
  @JvmStatic
  fun getDockerComposeDocumentation(): Map<String, DockerDocumentationElement> = composeDocumentation
}
