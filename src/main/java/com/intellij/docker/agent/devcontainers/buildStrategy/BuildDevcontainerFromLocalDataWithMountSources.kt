/*
 * Builds the initial build context for a devcontainer whose local sources directory is
 * bind-mounted into the container. It reads the local devcontainer.json, normalizes it against
 * host environment variables and a default bind mount, and fills in the workspace mount and
 * folder. It then runs any initializeCommand and attaches labels that record paths and the
 * original model.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.execute
import com.intellij.docker.agent.devcontainers.specifyWorkspaceFolderIfNull
import com.intellij.docker.agent.devcontainers.specifyWorkspaceMountIfNull
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.systemIndependentPathString
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toJson
import java.nio.file.Paths
import kotlin.io.path.name
import kotlin.io.path.readText

/**
 * Builds a devcontainer from local data, bind-mounting the local sources instead of cloning them.
 */
internal class BuildDevcontainerFromLocalDataWithMountSources(
  private val agent: DockerAgent,
  val localBuildData: DevcontainerBuildStrategy.LocalBuildData,
  defaultRemoteDir: String,
  val gitData: DevcontainerBuildStrategy.GitData? = null,
) : DevcontainerBuildStrategy(agent, defaultRemoteDir) {

  /**
   * Without git data this strategy contributes no git configuration.
   */
  override val gitConfig: Map<String, String> get() = gitData?.gitConfig ?: emptyMap()

  override suspend fun provideInitialBuildContext(): Pair<String, DevcontainerBuildStrategy.BuildContext> {
    // Only the mount variant of local data is accepted; otherwise check throws
    // IllegalStateException.
    check(localBuildData.mount)
    val modelFile = localBuildData.modelFile
    val sourcesDir = localBuildData.sourcesDir
    val initialModel = DevcontainerJsonModel.fromString(modelFile.readText())
    // The id is hashed from the model file's path, not its content, so editing the file keeps the
    // same id.
    val devcontainerId = MD5.getHash(modelFile.toString())
    val name = initialModel.name.nullize() ?: sourcesDir.name
    // When nullize gives null, e.g. sourcesDir /home/u/proj and defaultRemoteDir /workspaces, the
    // folder becomes /workspaces/proj.
    val workspaceFolder = initialModel.workspaceFolder.nullize() ?: "$defaultRemoteDir/${sourcesDir.name}"
    val source = sourcesDir.toAbsolutePath().systemIndependentPathString
    val defaultMount = DockerMount(source = source, target = workspaceFolder, type = "bind")
    val hostEnvs = agent.cliFacade.fetchHostEnvs()
    // The normalizer gets the default mount's source and target, and the name fallback is applied
    // before normalizing.
    val mountedModel = DevcontainerJsonModel.ModelNormalizer(devcontainerId, hostEnvs, defaultMount.source?.let { Paths.get(it) }, defaultMount.target)
      .normalizeModel(initialModel.copy(name = name))
      .specifyWorkspaceMountIfNull(defaultMount)
    // The non-null assertion throws if the normalized model still has no workspaceMount.
    val model = mountedModel.specifyWorkspaceFolderIfNull(mountedModel.workspaceMount!!.target)
    val initializeCommand = model.initializeCommand
    // The initialize command runs before the build config exists, with the local sources path
    // passed in.
    if (initializeCommand != null) {
      initializeCommand.execute(agent, sourcesDir.toString())
    }
    // The `?.` followed by `!!` throws NullPointerException when either the mount or its source is
    // missing.
    val buildConfig = DevcontainerBuildConfig(
      model,
      mapOf(
        "com.intellij.devcontainer.workspace.path" to model.workspaceFolder!!,
        "com.intellij.devcontainer.sources.path" to model.workspaceMount?.source!!,
        "com.intellij.devcontainer.local.source" to localBuildData.toJson(),
        "com.intellij.devcontainer.initial.model" to initialModel.toJson(),
        "com.intellij.devcontainer.json.path" to resolveRemoteModelPath(localBuildData.modelFile, model.workspaceFolder),
      )
    )
    // The second context element is the directory containing the model file.
    return Pair(
      devcontainerId,
      DevcontainerBuildStrategy.BuildContext(
        sourcesDir,
        modelFile.parent,
        buildConfig,
      ),
    )
  }
}
