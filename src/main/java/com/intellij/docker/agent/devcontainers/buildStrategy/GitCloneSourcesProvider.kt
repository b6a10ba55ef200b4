package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.getMessagesPrinter
import com.intellij.docker.agent.util.toClientMount
import com.intellij.docker.agent.util.withTemporaryContainer
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

/**
 * The sources of a devcontainer from git: a new volume holding a clone of the repository's branch
 * at its root, cloned in a temporary container of [gitImage] (an image with git and a shell).
 */
class GitCloneSourcesProvider(
  private val agent: DockerAgent,
  private val gitData: DevcontainerBuildStrategy.GitData,
  private val gitImage: String,
) : BuildDevcontainerWithSourcesFromGit.GitRepoSourcesProvider {

  override suspend fun provideSourcesVolume(volumeName: String): DockerAgentVolume {
    coroutineContext.getMessagesPrinter()?.printInfo(
      DockerAgentBundle.message("GitCloneSourcesProvider.cloning", gitData.url, gitData.branch, volumeName))
    // Creating and inspecting the volume are blocking client calls, so they run on the IO
    // dispatcher.
    val volume = withContext(Dispatchers.IO) {
      val created = agent.dockerClient.createVolumeCmd().withName(volumeName).exec()
      DockerAgentVolume(agent.dockerClient.inspectVolumeCmd(created.name).exec())
    }
    try {
      // The new volume is mounted writable at SOURCES. git clone accepts that empty mount point as
      // the target directory.
      agent.withTemporaryContainer(gitImage, { withMounts(listOf(volume.asMount(SOURCES, false).toClientMount())) }) {
        // A non-zero exit from git throws, which leads to the volume removal below.
        it.execCommand("git", "clone", "--branch", gitData.branch, gitData.url, SOURCES).awaitAndThrowExceptionOnError()
      }
    }
    catch (t: Throwable) {
      // A failed clone leaves no volume behind, so the next build clones again instead of reusing it.
      agent.removeVolume(volumeName).await()
      // If removing the volume throws, that exception propagates instead of the clone failure.
      throw t
    }
    return volume
  }

  private companion object {
    const val SOURCES = "/sources"
  }
}
