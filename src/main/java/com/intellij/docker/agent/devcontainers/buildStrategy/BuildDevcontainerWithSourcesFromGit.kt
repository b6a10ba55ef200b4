/*
 * Builds dev containers whose sources come from a git repository stored in a Docker volume.
 * getSourcesVolume names that volume by hashing the git data, then reuses a volume with that name
 * or asks the GitRepoSourcesProvider to create one. gitAwareConfigPreparation names and normalizes
 * the devcontainer model, sets its workspace folder under the mount path and mounts the volume
 * there when one is given.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.GitData.Companion.computeProjectName
import com.intellij.docker.agent.devcontainers.computeWorkspaceFolderFromModelPath
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.findVolumeByName
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toJson
import com.intellij.docker.agent.util.withStringBefore
import java.nio.file.Path
import kotlin.coroutines.coroutineContext

abstract class BuildDevcontainerWithSourcesFromGit(
  private val agent: DockerAgent,
  val gitData: DevcontainerBuildStrategy.GitData,
  private val sourcesProvider: GitRepoSourcesProvider,
  defaultRemoteDir: String,
) : DevcontainerBuildStrategy(agent, defaultRemoteDir) {

  interface GitRepoSourcesProvider {
    /**
     * Called only when no volume named volumeName exists yet.
     */
    suspend fun provideSourcesVolume(volumeName: String): DockerAgentVolume
  }

  protected suspend fun getSourcesVolume(): DockerAgentVolume? {
    // the sources volume is shared regardless of the model path
    val sourcesVolumeName = "jb_devcontainer_sources_" + hashFrom(gitData.copy(modelPath = null))
    val previousSourcesVolume = findVolumeByName(agent, sourcesVolumeName)
    if (previousSourcesVolume != null) {
      DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printSuccess(
        DockerAgentBundle.message("DevContainerPreparation.reuse.sources.volume.from.the.previous.dev.container")
      )
    }
    return previousSourcesVolume ?: sourcesProvider.provideSourcesVolume(sourcesVolumeName)
  }

  override val gitConfig: Map<String, String>
    get() = gitData.gitConfig


  /**
   * The unmodified input model is stored as a JSON label beside the final workspace path.
   */
  protected suspend fun gitAwareConfigPreparation(
    rootBuildFolder: Path,
    from: DevcontainerJsonModel,
    sourcesVolume: DockerAgentVolume?,
  ): DevcontainerBuildConfig {
    var model = from.copy(name = from.name.nullize() ?: gitData.computeProjectName())

    // With defaultRemoteDir "/workspaces" and project name "repo", this gives "/workspaces/repo".
    val defaultMountPath = model.workspaceFolder ?: "$defaultRemoteDir/${gitData.computeProjectName()}"
    val hostEnvs = agent.cliFacade.fetchHostEnvs()
    model = DevcontainerJsonModel.ModelNormalizer(
      hostEnvironments = hostEnvs,
      sourcesPath = rootBuildFolder,
      workspacePath = defaultMountPath,
    ).normalizeModel(model)
    // The normalizer may rewrite workspaceFolder, so it is read again after normalization.
    val mountPath = model.workspaceFolder ?: defaultMountPath
    // When computeWorkspaceFolderFromModelPath returns null, the workspace path is just the mount
    // path.
    val workspacePath = mountPath + computeWorkspaceFolderFromModelPath(gitData)?.withStringBefore("/").orEmpty()
    model = model.copy(workspaceFolder = workspacePath)

    if (sourcesVolume != null) {
      // The volume is mounted at mountPath, not workspacePath, so the whole checkout is visible
      // even when the workspace is a subfolder.
      model = model.copy(workspaceMount = sourcesVolume.asMount(mountPath, true))
    }

    return DevcontainerBuildConfig(
      devcontainerJsonModel = model,
      labels = mapOf("com.intellij.devcontainer.initial.model" to from.toJson(),
                     "com.intellij.devcontainer.workspace.path" to workspacePath)
    )
  }

  companion object {
    @JvmStatic
    protected fun hashFrom(gitData: GitData): String {
      return MD5.getHash(buildString {
        // strip the scheme and anything up to the last '@' from the url
        var substring = listOf("@", "http://", "https://")
          .fold(gitData.url) { acc, p -> acc.substringAfterLast(p) }
          .replace(":", "/")
        append(substring)
        append(gitData.branch)
        // A null modelPath adds nothing, which lets getSourcesVolume share one volume across model
        // paths.
        gitData.modelPath?.let { append(it) }
      })
    }

  }
}
