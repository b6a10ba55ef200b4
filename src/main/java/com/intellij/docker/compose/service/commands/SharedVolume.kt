package com.intellij.docker.compose.service.commands

/** A named volume that the runs of one compose target share, mounted at [containerPath]. */
data class SharedVolume(val name: String, val containerPath: String)
