@file:JvmName("ProjectFiles")

package com.intellij.docker

import com.intellij.openapi.project.Project
import java.io.File

/** The file at [path], taken from the project's folder when relative; null when there is no such file. */
fun Project.resolveFile(path: String): File? {
  // A blank path would resolve to the project folder itself, which exists, so it is refused here.
  if (path.isBlank()) return null
  // A relative path resolves against the project folder, or against the working directory when the
  // project has no base path.
  val file = File(path).let { if (it.isAbsolute) it else File(basePath ?: ".", path) }
  return file.takeIf { it.exists() }
}
