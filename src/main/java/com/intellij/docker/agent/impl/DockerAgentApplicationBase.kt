package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContext

/**
 * What containers and images of one agent share: the context they reach the engine through.
 */
abstract class DockerAgentApplicationBase(val context: DockerAgentContext) {
  /**
   * Read from the context on every access, not held here.
   */
  val agent: DockerAgent
    get() = context.agent

  /**
   * Like agent, read through the context each time. The joined names come out as, for example,
   * "web, db" for "/web" and "/db", and as null for a null array.
   */
  val client: DockerClient
    get() = context.client

  /** Engine names such as "/web" are shown without their leading slash, joined by commas. */
  protected fun joinForPresentableName(names: Array<String>?): String? =
    names?.joinToString(", ") { it.removePrefix("/") }
}
