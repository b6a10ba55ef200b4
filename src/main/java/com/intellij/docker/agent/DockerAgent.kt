/*
 * Declares an agent bound to one Docker engine. It connects with a config, a CLI facade and an
 * auth provider creator. It can then list and look up containers, images, networks and volumes,
 * watch engine events, and pull, build and deploy. The listing and lookup calls suspend and return
 * DockerResult, while removeVolume and asyncPullImage return CompletableFuture instead. The nested
 * builder turns a deployment config into an image.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.impl.DockerResult
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import java.io.InputStream
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope

/**
 * A connection to one Docker engine and the engine objects it lists.
 */
interface DockerAgent {
  val scope: CoroutineScope
  val dockerClient: DockerClient
  val cliFacade: DockerCliFacade
  val isConnected: Boolean

  suspend fun connect(config: DockerAgentConfig, cliFacade: DockerCliFacade, authProviderCreator: DockerAuthProvider.Creator)
  fun disconnect()

  suspend fun obtainContainers(): DockerResult<Array<DockerAgentContainer>>
  suspend fun obtainImages(label: String? = null, all: Boolean = false): DockerResult<Array<DockerAgentImage>>
  suspend fun obtainNetworks(): DockerResult<Array<DockerAgentNetwork>>
  suspend fun obtainVolumes(): DockerResult<Array<DockerAgentVolume>>
  suspend fun loadImage(stream: InputStream): DockerResult<Unit>
  /**
   * Takes either an id prefix or a tag. A null inside the result means no such image, unlike
   * findContainer, whose result type allows no null.
   */
  suspend fun findImageByIdOrTag(idPrefixOrTag: String): DockerResult<DockerAgentImage?>
  suspend fun findContainer(id: String): DockerResult<DockerAgentContainer>
  suspend fun findNetwork(id: String): DockerResult<DockerAgentNetwork>
  fun removeVolume(volumeName: String): CompletableFuture<Void>

  fun attachEventListener(listener: DockerEvent.Listener)
  fun removeEventListener(listener: DockerEvent.Listener)
  fun resizeContainerTty(containerId: String, columns: Int, rows: Int)

  /**
   * Each progress message of the engine is handed to the callback as it arrives.
   */
  suspend fun pullImageWithProgressCallback(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess
  fun asyncPullImage(repositoryConfig: DockerAgentRepositoryConfig): CompletableFuture<BlockingQueue<ByteArray>>
  fun createImageBuilder(): DockerImageBuilder
  fun createDeployment(config: DockerAgentDeploymentConfig, pathMapper: DockerAgentPathMapper): DockerAgentDeployment

  /** Builds images through the engine's API. */
  interface DockerImageBuilder {
    /** Builds [config]'s Dockerfile, showing the engine's output on [ttySink]; the engine's failure is thrown. */
    suspend fun build(config: DockerAgentDeploymentConfig, ttySink: TtySink): DockerImageBuilderResult
  }
}
