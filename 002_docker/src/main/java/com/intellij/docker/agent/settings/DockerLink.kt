package com.intellij.docker.agent.settings

/**
 * A link to another container under an alias.
 */
interface DockerLink {
  val containerName: String
  val alias: String
}
