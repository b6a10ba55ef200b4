package com.intellij.clouds.docker.gateway.utils

/** The images of the short-lived containers the connector runs for its own work on an engine. */
enum class HelperImage(val tag: String) {
  /** Runs a shell command on a volume: the engine's busybox image. */
  ExecuteCommandOnVolume("busybox:latest"),
}
