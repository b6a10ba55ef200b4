package com.intellij.docker.compose.configuration.beans.parse

/**
 * Callers may call it before every CLI run; it has no effect.
 */
object DockerComposeConfigurationParserUtil {
  /**
   * Saves the edited documents of the compose files before the CLI reads them; the stand-in host keeps no edited
   * documents, so the files on disk are already current.
   */
  @JvmStatic
  fun saveDockerComposeFiles(files: List<String>) {}
}
