package com.intellij.docker.agent.settings

interface DockerEnvVar {
  val name: String
  val value: String
}

data class DockerEnvVarImpl(override var name: String, override var value: String) : DockerEnvVar {
  constructor(other: DockerEnvVarImpl) : this(other.name, other.value)

  companion object {
    /** Reads `NAME=value`; a bare `NAME` has an empty value. */
    fun from(nameAndValue: String): DockerEnvVarImpl =
      DockerEnvVarImpl(nameAndValue.substringBefore("="), nameAndValue.substringAfter("=", ""))
  }
}
