package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.mapJsonTo
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * This is a class to wrap [DockerAgentContainer] for easy work with a devcontainer.
 * Implementations differ in how they start, stop and delete the container.
 */
abstract class Devcontainer(val agentContainer: DockerAgentContainer) {
  fun getAgent(): DockerAgent = agentContainer.agent

  val containerId: String
    get() = agentContainer.containerId

  fun isRunning(): Boolean {
    val info = agentContainer.info
    return info?.isRunning() ?: false
  }

  suspend fun start() {
    doStart()
    // The model is read after doStart(), so the post-start command reflects the container as it is
    // now running.
    val dynamicModel = currentDynamicModel(this)
    // Falls back to the post-start command stored in the container labels
    val onStart = dynamicModel?.postStartCommand
                  ?: agentContainer.containerLabels["com.intellij.devcontainer.on.start"]?.mapJsonTo<DevcontainerProperties.LifecycleScript>()
                  ?: run {
                    // With neither a model command nor a label there is nothing to run after
                    // start, so start ends quietly.
                    return
                  }
    executeIn(onStart, this) { command ->
      startAction(dynamicModel, command)
    }
  }

  protected abstract suspend fun doStart()

  abstract suspend fun stop()

  abstract suspend fun delete()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes keeps a compose and a plain devcontainer unequal even when they
    // share a container ID.
    if (this.javaClass != other?.javaClass) return false
    return containerId == (other as Devcontainer).containerId
  }

  override fun hashCode(): Int {
    return containerId.hashCode()
  }

  companion object {
    const val IDEA_DEVCONTAINER_SOURCES_VOLUME_PREFIX: String = "jb_devcontainer_sources_"
    const val IDEA_DEVCONTAINER_BACKEND_PORT_LABEL: String = "com.intellij.devcontainer.backend.port"
    const val IDEA_DEVCONTAINER_INITIAL_MODEL_LABEL: String = "com.intellij.devcontainer.initial.model"
    const val IDEA_DEVCONTAINER_LOCAL_SOURCE_LABEL: String = "com.intellij.devcontainer.local.source"
    const val IDEA_DEVCONTAINER_REMOTE_SOURCE_LABEL: String = "com.intellij.devcontainer.remote.source"
    const val IDEA_DEVCONTAINER_FINAL_DYNAMIC_MODEL_LABEL: String = "com.intellij.devcontainer.model"
    const val IDEA_DEVCONTAINER_JSON_FILE_PATH_LABEL: String = "com.intellij.devcontainer.json.path"
    const val IDEA_DEVCONTAINER_WORKSPACE_PATH_LABEL: String = "com.intellij.devcontainer.workspace.path"
    const val IDEA_DEVCONTAINER_SOURCES_PATH_LABEL: String = "com.intellij.devcontainer.sources.path"
    const val IDEA_DEVCONTAINER_PRESENTABLE_NAME_LABEL: String = "com.intellij.devcontainer.presentable.name"
    const val IDEA_DEVCONTAINER_ID_LABEL: String = "com.intellij.devcontainer.id"
    const val CONFIG_PATH_ENV: String = "DEVCONTAINER_CONFIG_PATH"

    fun DockerAgentContainer.asDevcontainer(): Devcontainer? {
      // Compose data decides the subclass; a container without compose data is treated as a plain
      // Docker devcontainer.
      val devcontainer: Devcontainer = if (getComposeData(this) != null) {
        DockerComposeDevcontainer(this)
      } else {
        DockerDevcontainer(this)
      }

      // Without a devcontainer config path the container is not a devcontainer, so null is
      // returned and the wrapper is discarded.
      getDevcontainerConfigPath(devcontainer.agentContainer) ?: return null
      return devcontainer
    }
  }

  @Serializable
  data class Config(
    val connectionParams: Map<String, String>? = null,
    val forwardPorts: Map<String, DevcontainerProperties.PortAttribute>? = null,
    val postAttachCommands: DevcontainerProperties.LifecycleScript? = null,
    val customizations: DevcontainerIdeConfig? = null,
  ) {
    companion object {
      private val json = Json {
        // Unknown keys are ignored so that extra fields in stored settings do not fail decoding.
        ignoreUnknownKeys = true
      }

      fun decodeFromString(string: String): Config {
        // Legacy settings are patched before decoding so that a scalar-valued settings block does
        // not reach the serializer.
        val patched = patchV232Settings(string)
        return json.decodeFromString(Config.serializer(), patched)
      }

      fun Config.encodeToString(): String {
        return json.encodeToString(Config.serializer(), this)
      }

      /**
       * Removes `customizations.jetbrains.settings` when the first entry of that object is not an object itself.
       *
       * @param originalJson incoming settings.json that could be remapped
       * @return changed json (remapped) or initial json if no change was made
       */
      fun patchV232Settings(originalJson: String): String {
        val mapper = ObjectMapper()
        // path() below yields a missing node instead of null, so absent "customizations" or
        // "jetbrains" keys fall through to returning the original string.
        val rootNode = mapper.readTree(originalJson)
        val jbNode = rootNode.path("customizations").path("jetbrains")
        val settingsNode = jbNode.path("settings")

        // Only the first entry of the settings object is checked
        val settingsNodeChildren: Collection<Map.Entry<String, JsonNode?>>? = (settingsNode as? ObjectNode)?.properties()
        // The settings entry is dropped only if it is a non-empty object whose first value is a
        // scalar or array; an empty object, a missing node or an object-valued first entry keeps
        // the input unchanged and returns the original string, not a re-serialized one.
        if (!settingsNode.isMissingNode && settingsNodeChildren != null && settingsNodeChildren.firstOrNull()?.value.let { it != null && !it.isObject }) {
          (jbNode as? ObjectNode)?.remove("settings")
          return mapper.writeValueAsString(rootNode)
        }
        return originalJson
      }
    }
  }
}
