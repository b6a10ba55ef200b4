/*
 * Builds a devcontainer whose sources come from git, but whose devcontainer.json is read from a
 * local file. It takes the sources volume and the git-aware config preparation from the parent
 * strategy. It then adds labels recording the local and git origins and the remote model path, and
 * runs any initializeCommand.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.appendLabels
import com.intellij.docker.agent.devcontainers.execute
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.toJson
import kotlin.io.path.readText

/**
 * Same as [BuildDevcontainerWithSourcesFromGit] but uses the local devcontainer.json instead of the remote one.
 */
internal class BuildDevcontainerFromLocalDataWithSourcesFromGit(
  private val agent: DockerAgent,
  gitData: DevcontainerBuildStrategy.GitData,
  sourcesProvider: BuildDevcontainerWithSourcesFromGit.GitRepoSourcesProvider,
  val localBuildData: DevcontainerBuildStrategy.LocalBuildData,
  defaultRemoteDir: String,
) : BuildDevcontainerWithSourcesFromGit(agent, gitData, sourcesProvider, defaultRemoteDir) {

  override suspend fun provideInitialBuildContext(): Pair<String, DevcontainerBuildStrategy.BuildContext> {
    val modelFile = localBuildData.modelFile
    val sourcesDir = localBuildData.sourcesDir
    val initialModel = DevcontainerJsonModel.fromString(modelFile.readText())
    // The volume must be obtained before preparation, which consumes it.
    val volume = getSourcesVolume()
    val preparedConfig = gitAwareConfigPreparation(sourcesDir, initialModel, volume)
    // The workspaceFolder assertion throws if preparation left the model without one.
    val configPreparation = preparedConfig
      .appendLabels(
        "com.intellij.devcontainer.local.source" to localBuildData.toJson(),
        "com.intellij.devcontainer.remote.source" to gitData.toJson(),
        "com.intellij.devcontainer.json.path" to resolveRemoteModelPath(localBuildData.modelFile, preparedConfig.devcontainerJsonModel.workspaceFolder!!),
      )
    // The command is read from the labelled config, so it matches the model that will be built.
    val initializeCommand = configPreparation.devcontainerJsonModel.initializeCommand
    if (initializeCommand != null) {
      initializeCommand.execute(agent, sourcesDir.toString())
    }
    // Hashing the model file path gives the same id as the mount strategy for the same file.
    val devcontainerId = MD5.getHash(modelFile.toString())
    return Pair(devcontainerId, DevcontainerBuildStrategy.BuildContext(localBuildData.sourcesDir, modelFile.parent, configPreparation))
  }
}
