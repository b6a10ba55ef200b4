/*
 * Gives run targets blocking and asynchronous access to a Docker server's images through an agent.
 * Agents are cached per API address, and each RemoteDockerRuntime made for that address shares the
 * same agent. Blocking lookups go through call, which waits on the agent's suspend calls and turns
 * any failure into a ServerRuntimeException. Pulls and builds return at once with a future of a
 * byte-array queue that carries the engine's messages.
 */
package com.intellij.docker.remoteRunRuntime

import com.github.dockerjava.api.command.BuildImageCmd
import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.model.DockerBuildCliParser
import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * A Docker server ([account]) as the run targets use it: its images, pulls and builds, through an agent connected to
 * the server's engine (one agent per API address, connected on first use).
 */
class RemoteDockerRuntime private constructor(val account: DockerCloudConfiguration, val project: Project?, val agent: DockerAgent) {

  /**
   * A null label lists every image; otherwise the agent filters by that label.
   */
  @JvmOverloads
  @Throws(ServerRuntimeException::class)
  fun getImages(label: String? = null): Array<DockerAgentImage> = call { agent.obtainImages(label).getOrThrow() }

  /** The image tagged [name] (`name:latest` when it has no tag). */
  @Throws(ServerRuntimeException::class)
  fun findImageByName(name: String): DockerAgentImage? {
    // The requested name and every tag of every image go through the same DockerRepoTag
    // normalization, so different spellings of one reference compare equal. The first image with
    // any matching tag wins.
    val tag = DockerRepoTag.fromString(name).getFullyQualifiedReference(true)
    return getImages().firstOrNull { image -> image.imageRepoTags.any { DockerRepoTag.fromString(it).getFullyQualifiedReference(true) == tag } }
  }

  @Throws(ServerRuntimeException::class)
  fun findImageByNameOrId(nameOrId: String): DockerAgentImage? = call { agent.findImageByIdOrTag(nameOrId).getOrThrow() }

  /**
   * "sha256:" is stripped from both sides, so "ab12" and "sha256:ab12" both match the image id
   * "sha256:ab12cd…". The first match in the image list is returned.
   */
  @Throws(ServerRuntimeException::class)
  fun findImageByIdPrefix(idPrefix: String): DockerAgentImage? =
    getImages().firstOrNull { it.imageId.removePrefix("sha256:").startsWith(idPrefix.removePrefix("sha256:")) }

  /** Pulls [imageTag]; the engine's messages come as JSON items in the queue, an empty array ends it. */
  fun asyncPullImage(imageTag: String): CompletableFuture<BlockingQueue<ByteArray>> =
    agent.asyncPullImage(DockerRepoTag.fromString(imageTag).toAgentRepositoryConfig())

  /** Builds the Dockerfile of [config] with its context folder, build arguments and tags; messages as [asyncPullImage]. */
  fun asyncBuildImage(config: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    // The future is returned at once. It completes through the callback given to exec, or
    // exceptionally below when setup throws, so callers see every failure through the future
    // rather than as a thrown exception.
    val result = CompletableFuture<BlockingQueue<ByteArray>>()
    try {
      // A missing Dockerfile fails the future instead of throwing to the caller.
      val file = config.file ?: throw ServerRuntimeException("No Dockerfile to build")
      val cmd: BuildImageCmd = agent.dockerClient.buildImageCmd(file)
        .withBaseDirectory(config.customContextFolder ?: file.absoluteFile.parentFile)
        .withTags(config.imageTags.orEmpty().toSet())
      config.buildArgs?.forEach { cmd.withBuildArg(it.name, it.value) }
      // Free-form build options given as CLI text are parsed onto the same command after the tags
      // and build arguments.
      DockerBuildCliParser().parse(cmd, config.customBuildOptions)
      cmd.exec(PromisingSerializedItemsCallback<BuildResponseItem>(result))
    }
    catch (e: Exception) {
      result.completeExceptionally(e)
    }
    return result
  }

  /**
   * Blocks the calling thread until the suspend task ends. A ServerRuntimeException passes through
   * unchanged so it is not wrapped twice; any other exception becomes one.
   */
  private fun <T> call(task: suspend () -> T): T =
    try {
      runBlocking { task() }
    }
    catch (e: ServerRuntimeException) {
      throw e
    }
    catch (e: Exception) {
      throw ServerRuntimeException(e)
    }

  companion object {
    private val agents = ConcurrentHashMap<String, DockerAgent>()

    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(account: DockerCloudConfiguration, project: Project?): RemoteDockerRuntime {
      // computeIfAbsent connects at most once per API address while concurrent creates for it
      // wait. If connecting throws, nothing is stored, so a later create tries again.
      val agent = agents.computeIfAbsent(account.apiUrl) { apiUrl ->
        try {
          runBlocking {
            // A SupervisorJob scope means a failed child job does not cancel the agent's other
            // jobs.
            DockerAgentImpl(CoroutineScope(SupervisorJob() + Dispatchers.Default)).also { agent ->
              val cliFacade = LocalDockerCliFacade()
              // Registry credentials come from the local Docker CLI, through the same facade the
              // agent uses.
              agent.connect(DockerAgentConfig(apiUrl), cliFacade) { DockerAuthProvider.Default(cliFacade, it) }
            }
          }
        }
        catch (e: Exception) {
          // Reports the address in the message, since the cache key alone tells which server
          // failed.
          throw ServerRuntimeException("Cannot connect to the Docker engine at $apiUrl: ${e.message}", e)
        }
      }
      // The agent is shared; account and project belong to this instance only.
      return RemoteDockerRuntime(account, project, agent)
    }
  }
}
