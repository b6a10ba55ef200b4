package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.Devcontainer.Config.Companion.encodeToString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

/**
 * Builds the host-side config from the devcontainer model and copies it into the agent container
 * at a fixed path, replacing whatever file the copy overwrites there.
 */
internal suspend fun Devcontainer.uploadConfigFile(model: DevcontainerJsonModel) {
  val hostServiceConfig = Devcontainer.Config(
    connectionParams = null,
    postAttachCommands = model.postAttachCommand,
    forwardPorts = model.associateForwardPortsWithAttributes(),
    customizations = model.customizations,
  )
  // Serialize off the caller's dispatcher, then place the config where the IDE inside the container reads it
  agentContainer.copyContentToContainer(
    withContext(Dispatchers.IO) {
      // Encoded as UTF-8 so non-ASCII text in customizations or commands survives byte transfer.
      hostServiceConfig.encodeToString().toByteArray(Charsets.UTF_8)
    },
    "/.jbdevcontainer/config/JetBrains/host-config.json",
  )
}
