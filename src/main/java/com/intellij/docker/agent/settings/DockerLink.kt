package com.intellij.docker.agent.settings

/**
 * A link to another container under an alias.
 */
interface DockerLink {
  val name: String
  val alias: String
}

data class DockerLinkImpl(override var name: String = "", override var alias: String = "") : DockerLink {
  /**
   * Copies name and alias into a separate object, so either one can be edited without changing the
   * other.
   */
  constructor(other: DockerLinkImpl) : this(other.name, other.alias)
}
