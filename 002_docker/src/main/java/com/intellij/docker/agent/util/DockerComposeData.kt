package com.intellij.docker.agent.util

/**
 * The compose project of a container, as its labels tell it.
 */
data class DockerComposeData(
  val service: String,
  val project: String,
  val workingDir: String,
  val configFiles: Set<String>,
  val version: ComposeVersion,
)

/** The tool that created a compose container, with its version. */
sealed interface ComposeVersion

data class DockerComposeVersion(val version: Version) : ComposeVersion

data class PodmanComposeVersion(val version: Version) : ComposeVersion
