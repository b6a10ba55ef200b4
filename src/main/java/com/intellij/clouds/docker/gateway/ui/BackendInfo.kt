package com.intellij.clouds.docker.gateway.ui

import kotlinx.serialization.Serializable

/** An IDE backend on the shared volume, as its product-info.json describes it. */
@Serializable
data class BackendInfo(val name: String, val version: String, val buildNumber: String, val launch: List<Launch> = emptyList()) {
  /**
   * Each entry of the launch list decodes into one Launch. A missing launch key gives an empty
   * list.
   */
  @Serializable
  data class Launch(val os: String, val arch: String)
}

/** The two elements of a list that must hold exactly two; anything else is an error naming the list. */
fun List<String>.asPairOrError(): Pair<String, String> =
  if (size == 2) Pair(this[0], this[1]) else error("Expected two parts, got $size: $this")

/**
 * Run in the shared volume's root: for each folder (a backend), its name, `%DIRECTORY_NAME_END_MARKER%`, its
 * product-info.json when it has one, and `%BACKEND_INFO_END_MARKER%`.
 */
const val SCRIPT: String =
  "for d in */; do [ -d \"\$d\" ] || continue; d=\${d%/}; echo \"\$d%DIRECTORY_NAME_END_MARKER%\"; " +
  "cat \"\$d/product-info.json\" 2>/dev/null; echo '%BACKEND_INFO_END_MARKER%'; done"
