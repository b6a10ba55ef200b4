package com.intellij.docker.agent.cli.model

/** What the docker CLI's reference tells of an option, for completion. */
data class DockerCliOption(val description: String?)
