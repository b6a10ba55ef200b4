package com.intellij.docker.agent.devcontainers

/**
 * What a devcontainer is built from: the model, the labels the container gets, the entrypoints that
 * image metadata and features add, and the command that replaces the image's own.
 */
data class DevcontainerBuildConfig(
  val devcontainerJsonModel: DevcontainerJsonModel,
  val labels: Map<String, String> = emptyMap(),
  val entrypoints: List<String> = emptyList(),
  val overrideCommand: List<String>? = null,
)

/** Later labels replace earlier ones of the same name. */
fun DevcontainerBuildConfig.appendLabels(vararg labels: Pair<String, String>): DevcontainerBuildConfig =
  copy(labels = this.labels + labels)
