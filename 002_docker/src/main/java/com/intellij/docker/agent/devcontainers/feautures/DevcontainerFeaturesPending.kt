package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import java.nio.file.Path

/**
 * Until DevcontainerFeaturesSetup.kt is in the build (it replaces this file), a model without
 * features passes through and one with features is refused.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun DevcontainerBuildConfig.setupFeatures(image: DockerAgentImage, agent: DockerAgent, workingDir: Path): DevcontainerFeaturesContext {
  check(devcontainerJsonModel.featureSet?.features.isNullOrEmpty()) { "Devcontainer features are not supported yet" }
  return DevcontainerFeaturesContext(this) {}
}
