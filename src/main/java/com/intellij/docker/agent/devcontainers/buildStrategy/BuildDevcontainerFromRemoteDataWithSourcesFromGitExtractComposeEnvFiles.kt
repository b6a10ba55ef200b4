/*
 * Copies env files into the stored container: they are computed from the local compose files,
 * resolved to remote paths, then copied once each.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.DockerCli
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractComposeEnvFiles(val dockerCli: DockerCli, val localComposeFiles: List<Path>, val git: BuildDevcontainerFromRemoteDataWithSourcesFromGit, val modelFile: Path, val container: DockerAgentContainer) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {

    val envFiles = computeComposeEnvFiles(dockerCli, localComposeFiles)
    val resolvedEnvFiles = envFiles.map {
      git.resolveRemotePath(it, modelFile)
    }


    // distinct() stops an env file named by several compose files from being copied twice.
    for (envFile in resolvedEnvFiles.distinct()) {
      // with(git) puts git's copyFile extension on the container in scope.
      with(git) { container.copyFile(envFile) }
    }
  }
}
