package com.intellij.docker.deployment.ui

import com.intellij.openapi.project.Project
import java.io.File

/**
 * guessBaseDir gives null only when there is no usable file and the project has no base path; a
 * file without a parent falls back to the project's folder.
 */
object DockerComposePaths {
  /** The names compose looks for in a folder, in its order. */
  val DEFAULT_FILE_NAMES = listOf("compose.yaml", "compose.yml", "docker-compose.yaml", "docker-compose.yml")

  /** The folder to look for compose files in: [file]'s folder, else the project's. */
  @JvmStatic
  fun guessBaseDir(project: Project, file: File?): File? = file?.parentFile ?: project.basePath?.let(::File)
}
