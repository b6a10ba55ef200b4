package com.intellij.docker.agent.settings

interface DockerEnvVar {
  val name: String
  val value: String
}

data class DockerEnvVarImpl(override val name: String, override val value: String) : DockerEnvVar {
  companion object {
    /** Reads `NAME=value`; a bare `NAME` has an empty value. */
    fun from(nameAndValue: String): DockerEnvVarImpl =
      DockerEnvVarImpl(nameAndValue.substringBefore("="), nameAndValue.substringAfter("=", ""))
  }
}
