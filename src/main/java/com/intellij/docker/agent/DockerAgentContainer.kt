/*
 * Defines a handle on one Docker container for the agent. Metadata comes from the container
 * snapshot and the optional info object, and default members derive state, image name and image id
 * from that snapshot. Lifecycle, log, attach, exec and copy operations run asynchronously and
 * return CompletableFuture, while newer copy and delete variants are suspend functions. Output
 * from log, attach and exec comes back as pipe objects.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.impl.DockerAgentContainerInfo
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import org.jetbrains.annotations.ApiStatus
import java.io.InputStream
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

interface DockerAgentContainer : DockerAgentApplication {

  /**
   * May be null, in which case hasRootUser treats the container as run by root.
   */
  val info: DockerAgentContainerInfo?

  /**
   * Provides a snapshot of the container metadata.
   * It is better to avoid using fields from it instead use API methods from [DockerAgentApplication].
   *
   */
  val container: Container

  val containerId: String

  val containerName: String?

  val containerLabels: Map<String, String>

  val containerNames: Array<String>

  fun getContainerState(): DockerAgentContainerState = DockerAgentContainerState.forContainer(container)

  /**
   * Throws if the snapshot has no image name; imageId below behaves the same way.
   */
  fun getImageName(): String = container.image!!

  val imageId: String get() = container.imageId!!

  // ASYNC
  fun startContainer(): CompletableFuture<Unit>

  // ASYNC
  fun restartContainer(): CompletableFuture<Unit>

  // ASYNC
  fun stopContainer(): CompletableFuture<Unit>

  // ASYNC
  fun pauseContainer(): CompletableFuture<Unit>

  // ASYNC
  fun unpauseContainer(): CompletableFuture<Unit>

  // ASYNC
  fun killContainer(): CompletableFuture<Unit>

  // ASYNC
  fun deleteContainer(): CompletableFuture<Unit>

  /**
   * tail has no default, so callers must pass it even when they keep the timestamp default.
   */
  fun showLog(withTimestamps: Boolean = true, tail: Int): CompletableFuture<DockerLogPipe>

  fun attach(): CompletableFuture<DockerTerminalPipe>

  fun exec(command: Array<String>, workingDir: String? = null, user: String? = null, envVars: List<String> = emptyList()): CompletableFuture<DockerTerminalPipe>

  // ASYNC
  fun captureExecOutput(command: Array<String>, includeErr: Boolean, user: String? = null): CompletableFuture<ByteArray>

  /**
   * @param sourceDirPath Folder in the container to archive
   * @return InputStream present tar (using links) archive of all file in sourceDirPath dir
   */
  fun copyArchiveFromContainer(sourceDirPath: String): CompletableFuture<InputStream>

  @Deprecated("use copyArchiveToContainerAsync instead")
  fun copyArchiveToContainer(remoteDirPath: String, localDirPath: String)

  @ApiStatus.Obsolete
  fun copyArchiveToContainerAsync(remoteDirPath: String, localDirPath: String): CompletableFuture<Unit>

  suspend fun copyContentToContainer(bytes: ByteArray, targetPath: String)

  suspend fun copyFileToContainer(file: Path, targetPath: String)
  suspend fun copyTarArchiveToContainer(inputStream: InputStream, targetDirectoryPath: String)

  // ASYNC
  fun waitForExit(): CompletableFuture<Int>

  fun waitContainer(condition: WaitContainerCondition): CompletableFuture<Int>

  fun computeProcessesJson(): CompletableFuture<String>

  fun deleteContainerWithVolumes(): CompletableFuture<Unit>
  suspend fun deleteContainerWithVolumesSync()

  fun updateContainer(modifyConfig: (CreateContainerCmd) -> Unit): CompletableFuture<Unit>

  companion object {
    // Arguments for a shell run with -c: an endless loop of 1000-second sleeps that keeps the
    // container running without doing other work.
    val KEEP_ALIVE_CMD: Array<String> = arrayOf("-c", "while sleep 1000; do :; done")
  }
}
