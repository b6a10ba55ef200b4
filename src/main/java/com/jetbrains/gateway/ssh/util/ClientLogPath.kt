package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.BuildNumber

/**
 * The folder the thin client of [buildNumber] writes its logs to: one folder per product and build, under
 * `client-log` next to the launcher's own log folder.
 */
fun getDefaultClientLogPath(buildNumber: BuildNumber): String =
  PathManager.getLogPath().resolveSibling("client-log")
    .resolve("${buildNumber.productCode}-${buildNumber.asStringWithoutProductCode()}").toString()
