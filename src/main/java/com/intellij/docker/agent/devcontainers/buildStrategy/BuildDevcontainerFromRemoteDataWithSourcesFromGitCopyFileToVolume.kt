/*
 * Copies one local file into the container when invoked as a suspend step.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgentContainer
import java.nio.file.Path

internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileToVolume(val localPath: Path, val git: BuildDevcontainerFromRemoteDataWithSourcesFromGit, private val remotePath: String) : suspend (DockerAgentContainer) -> Unit {
  override suspend fun invoke(container: DockerAgentContainer) {
    // The target is rooted at the project directory, e.g. projectName "app" and remotePath "x/y"
    // give "/app/x/y".
    container.copyFileToContainer(localPath, "/${git.projectName}/${remotePath}")
  }
}
