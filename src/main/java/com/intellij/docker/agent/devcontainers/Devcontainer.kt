/*
 * Wraps a Docker container whose labels and environment describe a devcontainer, and reads its
 * settings and runtime model back from them. start() runs the subclass's doStart, resolves the
 * dynamic model once, and runs the post-start script through docker exec as the remote user, in
 * the workspace directory, with merged env. currentDynamicModel tries three sources in order: the
 * json file named by a label and read inside the container, a local model file, and the serialized
 * model label. Config is a JSON file inside the container, found through the
 * DEVCONTAINER_CONFIG_PATH env var, and is read or rewritten by readConfig and modifyConfigFile.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.merge.mergeWithImageMetadata
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.readFileContent
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Config.Companion.encodeToString
import com.intellij.docker.agent.util.envVars
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.util.toSystemIndependentName
import io.ktor.util.logging.error
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.future.await
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * This is a class to wrap [DockerAgentContainer] for easy work with a devcontainer.
 * Implementations differ in how they start, stop and delete the container.
 */
abstract class Devcontainer(val agentContainer: DockerAgentContainer) {
  val agent: DockerAgent get() = agentContainer.agent

  val containerId: String
    get() = agentContainer.containerId

  /**
   * Reports false when the container info is unavailable, not only when the container is stopped.
   */
  fun isRunning(): Boolean {
    val info = agentContainer.info
    return info?.isRunning ?: false
  }

  suspend fun start() {
    doStart()
    // Resolved once and handed to executeIn, so the user, env and probe lookups reuse it instead
    // of rebuilding the model three more times.
    val dynamicModel = currentDynamicModel()
    // Falls back to the post-start command stored in the container labels
    val onStart = dynamicModel?.postStartCommand
                  ?: agentContainer.containerLabels["com.intellij.devcontainer.on.start"]?.mapJsonTo<DevcontainerProperties.LifecycleScript>()
                  ?: run {
                    // Nothing runs when neither the model nor the label yields a post-start
                    // script.
                    return
                  }
    onStart.executeIn(this) { dynamicModel }
  }

  protected abstract suspend fun doStart()

  abstract suspend fun stop()

  abstract suspend fun delete()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes means a compose and a plain wrapper of the same container id are
    // not equal.
    if (this.javaClass != other?.javaClass) return false
    return containerId == (other as Devcontainer).containerId
  }

  override fun hashCode(): Int {
    // Hashes only the container id, which keeps it consistent with equals.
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
      // The compose subclass is chosen whenever compose data is present; otherwise the plain
      // Docker subclass.
      val devcontainer: Devcontainer = if (getComposeData() != null) {
        DockerComposeDevcontainer(this)
      } else {
        DockerDevcontainer(this)
      }

      // Containers without the DEVCONTAINER_CONFIG_PATH env var are not devcontainers, so the
      // freshly built wrapper is discarded and null is returned.
      devcontainer.agentContainer.devcontainerConfigPath ?: return null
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
      /**
       * Unknown keys in the config file are skipped rather than failing the decode.
       */
      private val json = Json {
        ignoreUnknownKeys = true
      }

      fun decodeFromString(string: String): Config {
        // The settings patch runs before decoding, so a settings object with non-object entries is
        // dropped before it reaches the typed model.
        val patched = patchV232Settings(string)
        return json.decodeFromString(Config.serializer(), patched)
      }

      fun Config.encodeToString(): String {
        // Uses the same Json instance, whose default omits fields still at their null defaults.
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
        // path() yields a missing node instead of null for absent keys, so the chain below never
        // throws on a sparse document.
        val rootNode = mapper.readTree(originalJson)
        val jbNode = rootNode.path("customizations").path("jetbrains")
        val settingsNode = jbNode.path("settings")

        // Only the first entry of the settings object is checked
        val settingsNodeChildren: Collection<Map.Entry<String, JsonNode?>>? = (settingsNode as? ObjectNode)?.properties()
        // Example: {"settings":{"a":1}} is removed, {"settings":{"a":{}}} is kept, and an empty
        // settings object has no first entry, so it is kept too.
        if (!settingsNode.isMissingNode && settingsNodeChildren != null && settingsNodeChildren.firstOrNull()?.value.let { it != null && !it.isObject }) {
          (jbNode as? ObjectNode)?.remove("settings")
          return mapper.writeValueAsString(rootNode)
        }
        // When nothing changed, the input string is returned as is, keeping its formatting.
        return originalJson
      }
    }
  }
}

private fun DevcontainerProperties.LifecycleScript.Command.toArgs(): List<String> {
  // With useShell the tokens are joined with single spaces into one sh -c string, so ["echo","a
  // b"] becomes sh -c "echo a b" and the shell re-splits it.
  return if (useShell) {
    listOf("sh", "-c", command.joinToString(" "))
  }
  else {
    command
  }
}

internal suspend fun DevcontainerProperties.LifecycleScript.execute(
  workingDirectory: String? = null,
  executor: suspend (DevcontainerProperties.LifecycleScript.Command) -> Pair<Cli, List<String>>,
) {
  // Each command runs inside its own coroutineScope, so the next command starts only after the
  // previous one and all its children finish.
  supervisorScope {
    val messagePrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    // A terminal pipe exists only when a messages printer is present in the coroutine context;
    // otherwise output handling gets null.
    val pipe = messagePrinter?.let {
      messagePrinter.asPipe()
    }
    try {
      pipe?.setShowCursor(true)
      commands.forEach {
        coroutineScope(DevcontainerExecuteLifecycleCommand(executor, it, pipe, workingDirectory))
      }
    }
    finally {
      // The cursor is hidden again in finally, even when a command fails or is cancelled.
      pipe?.setShowCursor(false)
    }
  }
}

suspend fun DevcontainerProperties.LifecycleScript.execute(agent: DockerAgent, workingDirectory: String? = null) {
  execute(workingDirectory) {
    // Runs on the host: the first token picks the CLI and the rest are its arguments, e.g.
    // ["npm","install"] becomes general("npm") with ["install"].
    val commandTokens = it.toArgs()
    agent.cliFacade.general(commandTokens.first()) to commandTokens.drop(1)
  }
}

suspend fun Devcontainer.has(command: String): Boolean {
  // `command -v` exits with 0 only when the name resolves in the container's shell.
  val exitCode = agentContainer.execCommand("sh", "-c", "command -v $command").exitCode.await()
  return exitCode == 0
}

suspend fun DevcontainerProperties.LifecycleScript.executeIn(
  container: Devcontainer,
  modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = { it.currentDynamicModel() },
) {
  // Each helper calls modelProvider; the default provider rebuilds the model on every call.
  val envs = container.backendEnvs(modelProvider).orEmpty()
  val remoteUser = container.remoteUser(modelProvider) ?: "root"
  val probe = container.userEnvProbe(modelProvider)
  val finalEnvs = container.mergeWithUserEnv(envs, remoteUser, probe)
  // Example: env {A=1}, user vscode, workspace /ws gives docker exec -i --workdir /ws -u vscode -e
  // A=1 <id> followed by the command's arguments.
  execute(
    executor = { command ->
      container.agentContainer.agent.cliFacade.docker() to listOf(
        "exec", "-i",
        "--workdir", container.workspacePath,
        "-u", remoteUser,
        *finalEnvs.flatMap { listOf("-e", "${it.key}=${it.value}") }.toTypedArray(),
        container.containerId,
      ) + command.toArgs()
    })
}

suspend fun Devcontainer.currentDynamicModel(): DevcontainerJsonFileDynamicProperties? {
  // Read or parse failures are logged and treated as no model, so the local file is tried next.
  var model: DevcontainerJsonModel? = agentContainer.containerLabels["com.intellij.devcontainer.json.path"]?.let { jsonFilePath ->
    // First attempt to reach file content to support dynamic properties from configuration file
    safeCatching { agentContainer.readFileContent(jsonFilePath) }
      .mapCatching { DevcontainerJsonModel.fromString(it) }
      .onFailure { DevcontainerFromModelBuilder.logger.error(it) }
      .getOrNull()
  }

  if (model == null) {
    // A missing local file only logs a warning; the label fallback below still applies.
    model = localModelFilePath?.let {
      if (it.exists()) {
        DevcontainerJsonModel.fromString(withContext(Dispatchers.IO) {
          it.readText()
        })
      }
      else {
        DevcontainerFromModelBuilder.logger.warn("Model file not found: $it, container: $containerId. " +
                                                 "Fallback to properties from labels.")
        null
      }
    }
  }
  model?.let {
    // Any failure while merging or normalizing is logged, and the method falls through to the
    // label model.
    safeCatching {
      // Metadata from the image labels is merged on top of the model before normalizing it
      val info = agentContainer.info
      val metadata = info?.labels?.get("devcontainer.metadata")?.let(DevcontainerImageMetadataModel::fromString)
      val normalizedModel = when {
        metadata != null -> {
          // If merging returns null, the unmerged model is used.
          DevcontainerBuildConfig(it).mergeWithImageMetadata(metadata)
            ?.devcontainerJsonModel ?: it
        }
        else -> it
      }
      // These getters throw when their labels are absent; the throw is caught by safeCatching
      // above and leads to the label fallback.
      val id = devcontainerId
      val workspace = workspacePath
      val sources = sourcesPath
      val variables = withContext(Dispatchers.IO,
                                  DevcontainerFetchHostEnvs(this@currentDynamicModel))
      normalizedModel
        .let {
          DevcontainerJsonModel.ModelNormalizer(
            id,
            variables,
            sources,
            workspace,
          ).normalizeModel(it)
        }
        .getDynamicProperties()
    }.onFailure { DevcontainerFromModelBuilder.logger.warn("Fallback to properties from labels", it) }.getOrNull()?.let {
      return it
    }
  }
  // Last resort: the stored final model label is parsed as is, without image metadata merging or
  // normalization.
  val modelJson = agentContainer.containerLabels["com.intellij.devcontainer.model"]
  if (modelJson != null) {
    DevcontainerJsonModel.fromString(modelJson)?.let {
      return it.getDynamicProperties()
    }
  }
  return null
}

suspend fun Devcontainer.shouldStopAfterShutdown(): Boolean {
  val properties = currentDynamicModel()
  val action = properties?.shutdownAction
               ?: agentContainer.containerLabels["com.intellij.devcontainer.shutdown.action"]?.let {
                 DevcontainerProperties.ShutdownAction.valueOf(it)
               }
  // Stops when no action is known at all; any other action value leaves the container running.
  // valueOf throws on label text that names no action.
  return action == DevcontainerProperties.ShutdownAction.stopCompose
         || action == DevcontainerProperties.ShutdownAction.stopContainer
         || action == null
}

suspend fun Devcontainer.waitForHostPort(): Int? {
  val backendPort = backendPort ?: return null
  // Waits up to 10 seconds for the first emitted binding and returns null on timeout; a binding
  // without a host port raises an error, which propagates instead of yielding null.
  return withTimeoutOrNull(10_000L) {
    flow(DevcontainerEmitBackendPortBinding(this@waitForHostPort, backendPort)).first().hostPort
    ?: error("Cannot find exposed container port")
  }
}

val Devcontainer.workspacePath: String
  get() = agentContainer.containerLabels["com.intellij.devcontainer.workspace.path"]?.toSystemIndependentName()
          ?: error("Project path should be specified")

val Devcontainer.sourcesPath: Path?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.sources.path"]?.let { Paths.get(it) }

val Devcontainer.backendPort: Int?
  get() = (agentContainer.containerLabels["com.intellij.devcontainer.backend.port"]
           ?: agentContainer.containerLabels["IDEA_BACKEND_PORT"])?.toInt()

suspend fun Devcontainer.remoteUser(
  modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = { it.currentDynamicModel() },
): String? = modelProvider(this)?.remoteUser

suspend fun Devcontainer.userEnvProbe(
  modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = { it.currentDynamicModel() },
): DevcontainerProperties.UserEnvProbe = modelProvider(this)?.userEnvProbe ?: DevcontainerProperties.UserEnvProbe.loginInteractiveShell

suspend fun Devcontainer.backendEnvs(
  modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = { it.currentDynamicModel() },
): Map<String, String>? {
  // Model remoteEnv wins, then the JSON env label; with neither the result is null, not an empty
  // map.
  val backendEnvs = modelProvider(this)?.remoteEnv
                    ?: agentContainer.containerLabels["com.intellij.devcontainer.backend.envs"]?.mapJsonTo<Map<String, String>>()
                    ?: return null

  // Resolves ${containerEnv:ENV_VAR[:default]} references with the container's environment
  fun String.normalizeRemoteEnv(contentEnvs: Map<String, String?>): String {
    // Example with PATH=/usr/bin in the container: ${containerEnv:PATH:/bin} becomes /usr/bin;
    // with PATH unset it becomes /bin; unset and without a default, the reference is left
    // unchanged.
    return replace(Regex("\\\$\\{containerEnv:(\\w+)(?::([^}]+))?}")) { match ->
      val (_, varName, defaultValue) = match.groupValues
      contentEnvs[varName] ?: defaultValue.ifEmpty { null } ?: match.value
    }
  }

  val contentEnvs = agentContainer.info?.envVars?.associate { it.name to it.value }.orEmpty()
  // Entries with null values are dropped, and both keys and values get references resolved.
  return backendEnvs.mapNotNull { (k, v) ->
    v?.let { k.normalizeRemoteEnv(contentEnvs) to it.normalizeRemoteEnv(contentEnvs) }
  }.toMap()
}

val Devcontainer.localModelFilePath: Path?
  get() {
    // The model file in the local build data is preferred over the separate model file label.
    return localBuildData?.modelFile
           ?: agentContainer.containerLabels["com.intellij.devcontainer.model.file"]?.let { Paths.get(it) }
  }

val Devcontainer.createdFromPresentableText: String?
  get() {
    // Falls back to git data in the form url#branch:modelPath when there is no local model file.
    return localModelFilePath?.toString()
           ?: gitData?.let {
             "${it.url}#${it.branch}:${it.modelPath}"
           }
  }

val Devcontainer.localBuildData: DevcontainerBuildStrategy.LocalBuildData?
  get() {
    return agentContainer.containerLabels["com.intellij.devcontainer.local.source"]?.mapJsonTo<DevcontainerBuildStrategy.LocalBuildData>()
  }

val Devcontainer.gitData: DevcontainerBuildStrategy.GitData?
  get() {
    return agentContainer.containerLabels["com.intellij.devcontainer.remote.source"]?.mapJsonTo<DevcontainerBuildStrategy.GitData>()
  }

val Devcontainer.devcontainerId: String
  get() {
    return agentContainer.containerLabels["com.intellij.devcontainer.id"]
           ?: error("Cannot file devcontainer id label.")
  }

internal val DockerAgentContainer.devcontainerConfigPath: String?
  get() {
    // Null when the container info or the DEVCONTAINER_CONFIG_PATH variable is absent.
    return info?.envVars?.associate { it.name to it.value }?.get("DEVCONTAINER_CONFIG_PATH")
  }

suspend fun Devcontainer.readConfig(): Devcontainer.Config {
  // Throws when the config path env var is missing; read errors propagate.
  val path = agentContainer.devcontainerConfigPath ?: error("Cannot find devcontainer config file path")
  val content = agentContainer.readFileContent(path)
  return Devcontainer.Config.decodeFromString(content)
}

suspend fun Devcontainer.getConnectionParams(): Map<String, String>? {
  val config = readConfig()
  return config.connectionParams
}

suspend fun Devcontainer.modifyConfigFile(modify: (Devcontainer.Config) ->  Devcontainer.Config) {
  // Read, modify and write with no lock in between; the rewrite keeps only fields known to Config,
  // so unknown keys and patched-out settings disappear from the file.
  agentContainer.copyContentToContainer(
    modify(readConfig()).encodeToString().toByteArray(),
    agentContainer.devcontainerConfigPath!!,
  )
}

val Devcontainer.presentableName: String?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.presentable.name"]

fun DockerAgentContainer.isDevcontainer(): Boolean {
  // Builds a wrapper only to test it, so the result depends solely on the DEVCONTAINER_CONFIG_PATH
  // env var.
  return asDevcontainer() != null
}
