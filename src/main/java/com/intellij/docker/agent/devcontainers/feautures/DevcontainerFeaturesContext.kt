package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig

/** The build config with the features applied, and what removes the files made for them once the build is done. */
class DevcontainerFeaturesContext(val config: DevcontainerBuildConfig, val cleanup: suspend () -> Unit)

/** A value for a POSIX shell: single-quoted, each ' written as '\''. */
fun wrapEnvValue(value: String): String = "'" + value.replace("'", "'\\''") + "'"

/**
 * ENV instructions of a Dockerfile, one a variable, the value double-quoted (`${VAR}` references
 * are still expanded by the builder); variables without a value are left out, and with none left
 * the result is null.
 */
fun Map<String, String?>.asDockerfileEnvs(): String? =
  entries.mapNotNull { (name, value) -> value?.let { "ENV $name=\"${it.replace("\\", "\\\\").replace("\"", "\\\"")}\"" } }
    .takeIf { it.isNotEmpty() }?.joinToString("\n")
