/*
 * Builds a dev container's image and final configuration, then runs a caller's block with the
 * result. withBuildContext asks the subclass for a container id and raw context and removes any
 * earlier container with that id. It then builds the image and passes the config through a chain
 * of immutable copies: image fallback, id label, image metadata merge, user and env, optional UID
 * image, features, normalization, shared volume mount, config path env and a model label. Feature
 * cleanup and then raw-context cleanup run after the block, both when it returns and when it
 * throws.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerFromModelBuilder
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.devcontainers.DockerComposeDevcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerUIDUpdater
import com.intellij.docker.agent.devcontainers.appendContainerEnvs
import com.intellij.docker.agent.devcontainers.appendLabels
import com.intellij.docker.agent.devcontainers.appendMounts
import com.intellij.docker.agent.devcontainers.feautures.setupFeatures
import com.intellij.docker.agent.devcontainers.getDynamicProperties
import com.intellij.docker.agent.devcontainers.merge.mergeWithImageMetadata
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.getMessagesPrinter
import com.intellij.docker.agent.util.systemIndependentPathString
import com.intellij.docker.agent.util.toJson
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlin.io.path.name

/**
 * Base for the ways of building a DevContainer; subclasses provide the initial build context.
 */
abstract class DevcontainerBuildStrategy(private val agent: DockerAgent, protected val defaultRemoteDir: String) {

  /**
   * The cleanup defaults to a no-op. withBuildContext calls it after the block, following the
   * features cleanup.
   */
  data class BuildContext(
    val sourcesPath: Path,
    val workingDir: Path,
    val config: DevcontainerBuildConfig,
    val cleanup: suspend () -> Unit = {},
  )

  data class LocalBuildData(val modelFile: Path, val sourcesDir: Path, val mount: Boolean)

  data class GitData(val url: String, val branch: String, val modelPath: String? = null, val gitConfig: Map<String, String> = emptyMap()) {
    companion object {
      fun GitData.computeProjectName(): String = url.removeSuffix(".git").substringAfterLast("/")
    }
  }

  open val gitConfig: Map<String, String>
    get() = emptyMap()

  interface TemplateProvider {
    suspend fun createTemplateDirectories(workingDir: Path): Path?
  }

  /**
   * Walks up from modelFile itself through its parents to the first entry named
   * ".devcontainer.json" or ".devcontainer", and treats that entry's parent as the root. For
   * example, /p/.devcontainer/devcontainer.json with remote dir "/w/p" gives
   * "/w/p/.devcontainer/devcontainer.json". If no such entry exists, error throws
   * IllegalStateException.
   */
  protected fun resolveRemoteModelPath(modelFile: Path, remoteSourcesDir: String): String {
    val devContainerDir = generateSequence<Path>(modelFile, Path::getParent).firstOrNull {
      it.name == ".devcontainer.json" || it.name == ".devcontainer"
    }?.parent ?: error("Can not find DevContainer parent directory for $modelFile")
    val fileLocalPath = devContainerDir.relativize(modelFile).normalize().systemIndependentPathString
    return "$remoteSourcesDir/$fileLocalPath"
  }

  /**
   * The returned id is matched against existing containers to replace them, and it is also written
   * into the container label.
   */
  protected abstract suspend fun provideInitialBuildContext(): Pair<String, BuildContext>

  protected open suspend fun onFinish(buildContext: BuildContext) {}

  suspend fun <T> withBuildContext(block: suspend (BuildContext) -> T): T {
    val (containerId, rawBuildContext) = provideInitialBuildContext()

    val config = rawBuildContext.config
    // A container found under the same id is removed before building. Compose setups use
    // deleteOnlyDevcontainer instead of delete.
    val prevContainer = findPrevDevcontainer(agent, containerId)
    if (prevContainer != null) {
      coroutineContext.getMessagesPrinter()?.printInfo(DockerAgentBundle.message("DevContainerPreparation.remove.previous"))
      if (prevContainer is DockerComposeDevcontainer) {
        prevContainer.deleteOnlyDevcontainer()
      }
      else {
        prevContainer.delete()
      }
    }
    // build the image described by the model
    val buildData = DevcontainerFromModelBuilder.createFor(config, this).buildImage(agent, rawBuildContext.workingDir)

    // An image named in the model wins. The built image id only fills in when the model has none.
    val configWithImage = config.copy(
      devcontainerJsonModel = config.devcontainerJsonModel.copy(
        image = config.devcontainerJsonModel.image ?: buildData.imageId,
      ),
    )
    val configWithContainerId = configWithImage.appendLabels("com.intellij.devcontainer.id" to containerId)
    val hostEnvs = agent.cliFacade.fetchHostEnvs()
    // checkNotNull throws IllegalStateException if the model still has no workspaceFolder, so
    // provideInitialBuildContext must return a config that sets it.
    val modelNormalizer = DevcontainerJsonModel.ModelNormalizer(containerId, hostEnvs,
                                                                rawBuildContext.sourcesPath,
                                                                checkNotNull(configWithContainerId.devcontainerJsonModel.workspaceFolder) {
                                                                  "Workspace folder should be initialized before"
                                                                })
    // When the image has no devcontainer.metadata label, the metadata model stays null and the
    // config passes through unchanged.
    val buildMetadataModel = buildData.image.labels?.get("devcontainer.metadata")?.let { DevcontainerImageMetadataModel.fromString(it) }
    val configWithMetadata = buildMetadataModel?.let { configWithContainerId.mergeWithImageMetadata(it) } ?: configWithContainerId
    // The user computed from the merged model takes precedence, and the build's user is used only
    // when that computation returns null.
    val containerUser = computeContainerUser(configWithMetadata.devcontainerJsonModel, agent, rawBuildContext.workingDir) ?: buildData.user
    val containerEnvs = configWithMetadata.devcontainerJsonModel.containerEnv ?: emptyMap()
    val resultModel = configWithMetadata.copy(
      devcontainerJsonModel = configWithMetadata.devcontainerJsonModel.copy(
        containerUser = containerUser,
        containerEnv = buildData.env + containerEnvs,
      ))
    val customizedUidImage = DevcontainerUIDUpdater(agent).buildUidImage(
      buildData, resultModel, rawBuildContext.workingDir) // image with updated UID
    // When a UID image was built, its name replaces the model image, and its image data falls back
    // to buildData when null. Otherwise the build result and model pass on as they are.
    val (imageForFeatures, configWithContainerAndImageUid) = if (customizedUidImage != null) {
      val image = customizedUidImage.image ?: buildData
      val configWithUid = resultModel.copy(devcontainerJsonModel = resultModel.devcontainerJsonModel.copy(
        image = customizedUidImage.imageName))
      image to configWithUid
    }
    else {
      buildData to resultModel
    }
    val featuresContext = configWithContainerAndImageUid.setupFeatures(imageForFeatures, agent, rawBuildContext.workingDir)
    // Normalization runs on the model that setupFeatures returns, so it also covers values added
    // by features.
    val configWithLifecycle = featuresContext.config.copy(
      devcontainerJsonModel = modelNormalizer.normalizeModel(featuresContext.config.devcontainerJsonModel)
    )
    val sharedVolume = DevcontainersSharedVolume.getOrCreateSharedVolume(agent)
    val configWithMounts = configWithLifecycle.copy(
      devcontainerJsonModel = configWithLifecycle.devcontainerJsonModel.appendMounts(
        sharedVolume.asMount("/.jbdevcontainer/JetBrains/RemoteDev/dist", true))
    )

    val configWithEnvAndMounts = configWithMounts.copy(
      devcontainerJsonModel = configWithMounts.devcontainerJsonModel.appendContainerEnvs(
        "DEVCONTAINER_CONFIG_PATH" to "/.jbdevcontainer/config/JetBrains/host-config.json")
    )

    // label with the dynamic properties of the initial model
    val computeDynamicLabels = rawBuildContext.config.devcontainerJsonModel.getDynamicProperties()
    val configWithMutableLabels = configWithEnvAndMounts.appendLabels("com.intellij.devcontainer.model" to computeDynamicLabels.toJson())

    // Only config is replaced. sourcesPath, workingDir and cleanup stay those of the raw context.
    val buildContext = rawBuildContext.copy(config = configWithMutableLabels)

    // Cleanups run in the same order on both paths, and the exception is rethrown after cleanup.
    val result = try {
      block(buildContext)
    }
    catch (t: Throwable) {
      featuresContext.cleanup()
      rawBuildContext.cleanup()
      throw t
    }

    // cleanup after build process
    featuresContext.cleanup()
    rawBuildContext.cleanup()
    return result
  }
}
