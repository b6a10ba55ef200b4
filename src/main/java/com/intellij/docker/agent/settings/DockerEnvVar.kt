/*
 * An environment variable: a name and a value that may be null, readable or mutable.
 */
package com.intellij.docker.agent.settings

interface DockerEnvVar {
  val name: String
  val value: String?
}

data class DockerEnvVarImpl(override var name: String, override var value: String?) : DockerEnvVar {
  /**
   * Copies both fields; editing the copy leaves the source unchanged.
   */
  constructor(other: DockerEnvVarImpl) : this(other.name, other.value)

  companion object {
    /** Reads `NAME=value`; a bare `NAME` has no value (null). */
    fun from(nameAndValue: String): DockerEnvVarImpl =
      DockerEnvVarImpl(nameAndValue.substringBefore("="), nameAndValue.split("=", limit = 2).getOrNull(1))
  }
}
