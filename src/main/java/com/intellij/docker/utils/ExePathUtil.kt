package com.intellij.docker.utils

import com.intellij.docker.agent.cli.Cli
import java.io.File

/** The full path of an executable named [name] in a folder of PATH, or null. */
fun findExeOnPath(name: String): String? =
  System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }
    .map { File(it, name) }.firstOrNull { it.isFile && it.canExecute() }?.absolutePath

/**
 * The full path of [name] found on PATH, or [name] itself (left to the system) when it is not there or,
 * with [validate], when the candidate does not answer `--version` through the CLI [cliFactory] makes.
 */
suspend fun tryFindExePath(name: String, validate: Boolean, cliFactory: (String) -> Cli): String {
  // When PATH is unset or holds no executable file of that name, the bare name is returned so the
  // system's own lookup decides later.
  val path = findExeOnPath(name) ?: return name
  // Any exception or non-zero exit from the version probe also falls back to the bare name.
  if (validate && runCatching { cliFactory(path).execAsyncWithResult(listOf("--version")).await().exitCode }.getOrNull() != 0) {
    return name
  }
  return path
}
