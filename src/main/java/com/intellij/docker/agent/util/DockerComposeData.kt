package com.intellij.docker.agent.util

import java.nio.file.Files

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
  /**
   * The compose files, resolved against the working folder; those gone since are left out (a devcontainer's
   * override file is deleted once its project is up).
   */
  val files: List<String> get() = resolveFiles().filter { Files.exists(it) }.map { it.toString() }
}

/** The tool that created a compose container, with its version. */
sealed interface ComposeVersion

/**
 * Built from the com.docker.compose.version label.
 */
data class DockerComposeVersion(val version: Version) : ComposeVersion

/**
 * Built from the io.podman.compose.version label. isComposeFilesLabelSupported is true for every
 * version of it.
 */
data class PodmanComposeVersion(val version: Version) : ComposeVersion
