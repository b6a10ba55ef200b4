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
  /** The environment file compose read for the project, if it was given one. */
  val envFile: String? = null,
  val profile: String? = null,
) {
  /** The compose files, resolved against the working folder. */
  val files: List<String> get() = resolveFiles().map { it.toString() }
}

/** The tool that created a compose container, with its version. */
sealed interface ComposeVersion

data class DockerComposeVersion(val version: Version) : ComposeVersion

data class PodmanComposeVersion(val version: Version) : ComposeVersion
