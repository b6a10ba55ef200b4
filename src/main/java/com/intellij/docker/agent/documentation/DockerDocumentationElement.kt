package com.intellij.docker.agent.documentation

/**
 * The documentation of one key of a Docker file format: its help id (such as `services.image`) and text.
 */
class DockerDocumentationElement(val id: String, val text: String) {
  /**
   * Only the text, so the element prints as its documentation.
   */
  override fun toString(): String = text
}
