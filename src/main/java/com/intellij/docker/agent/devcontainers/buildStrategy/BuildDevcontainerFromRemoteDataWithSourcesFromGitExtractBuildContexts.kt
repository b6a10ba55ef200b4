package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.getEffectiveContext
import com.intellij.docker.agent.devcontainers.getEffectiveDockerfile
import com.intellij.docker.agent.util.getParentPath
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import java.nio.file.Path

/**
 * Copies the compose files and the build contexts of the given devcontainer model into the agent container.
 */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractBuildContexts(
  private val model: DevcontainerJsonModel,
  private val receiver: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
  private val modelFile: Path,
) : suspend (DockerAgentContainer) -> Unit {

  /**
   * Builds the list of remote paths to copy, then copies each distinct path once; the same
   * directory can come from several sources.
   */
  override suspend fun invoke(container: DockerAgentContainer) {
    // Both branches yield remote paths, resolved against the model file, and both end with the
    // folder of the model itself.
    val context = if (model.dockerComposeFiles != null) {
      // Compose files are copied to the agent container
      val localComposeFiles = model.dockerComposeFiles!!.mapNotNull {
        // Entries for which copyFile returns null are dropped by mapNotNull, so later steps see
        // only copied files.
        val remoteFileToCopy = receiver.resolveRemotePath(it, modelFile)
        // copyFile is an extension on the receiver, so it is called inside with(receiver); its
        // local result feeds the compose calls below.
        with(receiver) { container.copyFile(remoteFileToCopy) }
      }

      // Build contexts defined in compose files also need to be copied to the agent container
      val docker = receiver.agent.cliFacade.docker()

      // A failure here is only logged, so the compose contexts below are still computed and
      // copied.
      safeCatching(
        BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractComposeEnvFiles(
          docker, localComposeFiles, receiver, modelFile, container
        )
      ).onFailure { BuildDevcontainerFromRemoteDataWithSourcesFromGit.logger.error(it) }

      // This runs even when the env file step failed, because that step's error is only logged.
      val buildContexts = computeComposeContexts(docker, localComposeFiles)

      // The current directory is always copied as well
      val devcontainerDir = "."
      (buildContexts + devcontainerDir).map { receiver.resolveRemotePath(it, modelFile) }
    }
    else {
      // Without compose files, the explicit build context is used; if there is none, the
      // Dockerfile's parent folder is used instead.
      val context = model.getEffectiveContext()
      // listOfNotNull drops the context entry when neither a context nor a Dockerfile is set,
      // leaving only the model's folder.
      listOfNotNull(
        context?.let { receiver.resolveRemotePath(it, modelFile) }
        ?: model.getEffectiveDockerfile()?.let { receiver.resolveRemotePath(it, modelFile).getParentPath() },
        receiver.resolveRemotePath(".", modelFile)
      )
    }

    // distinct() keeps a shared folder from being copied twice, for example when a compose context
    // is "." next to the devcontainer directory.
    context.distinct().forEach { context -> with(receiver) { container.copyFile(context) } }
  }
}
