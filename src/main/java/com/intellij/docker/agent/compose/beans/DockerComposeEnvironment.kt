package com.intellij.docker.agent.compose.beans

/** Key-value pairs of a compose service (its `environment` or `labels`). */
data class DockerComposeEnvironment(val variables: Map<String, String>?)
