/*
 * Moves files between the local machine and a Docker container for a gateway host file accessor.
 * Uploads of local files go through a tar-based copy whose entry ownership comes from a strategy
 * built on the first upload and then reused. Downloads read the tar archive the container returns.
 * Every transfer runs on the IO dispatcher.
 */
package com.intellij.clouds.docker.gateway.executor

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.copyRegularFileToContainer
import com.intellij.docker.agent.util.safeGetOwnershipStrategy
import com.intellij.docker.agent.util.tarEntries
import com.intellij.docker.agent.util.TarArchiveEntriesOwnershipStrategy
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.SuspendingLazy
import com.intellij.util.io.await
import com.intellij.util.io.copyToAsync
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The resolver may return null; its result is passed straight to the container's ownership
 * strategy lookup.
 */
class DockerContainerFileAccessor(
  val container: DockerAgentContainer,
  private val uploadFilesOwnerResolver: suspend () -> String?
) : HostFileAccessor {

  /**
   * Built lazily in the Docker main coroutine scope, so the owner resolver is not called until the
   * first upload needs it.
   */
  private val uploadingFileOwnershipStrategy: SuspendingLazy<TarArchiveEntriesOwnershipStrategy> = DockerMainCoroutineScopeHolder.getInstance().suspendingLazy {
    container.safeGetOwnershipStrategy(uploadFilesOwnerResolver())
  }

  override suspend fun uploadFile(
    sourceFile: Path,
    remoteTarget: String,
    progressCallback: TransferProgressTracker?,
  ) {
    // Progress is not reported to progressCallback
    withContext(Dispatchers.IO) {
      // The first call suspends until the strategy is computed; later calls get the same instance.
      val ownershipStrategy = uploadingFileOwnershipStrategy.getValue()
      LOG.debug {
        "Uploading file '$sourceFile' to '$remoteTarget' with ownership strategy '$ownershipStrategy'"
      }
      // The strategy decides which owner the tar entries get once written into the container.
      container.copyRegularFileToContainer(sourceFile, remoteTarget, ownershipStrategy)
    }
  }

  override suspend fun downloadFile(
    remotePath: String,
    localTarget: Path,
    progressCallback: TransferProgressTracker?,
  ) {
    // Progress is not reported to progressCallback
    withContext(Dispatchers.IO) {
      // The container hands a tar archive; its first entry is the file itself.
      container.copyArchiveFromContainer(remotePath).await().use { tarStream ->
        tarStream.tarEntries.first().stream.use { dataStream ->
          FileOutputStream(localTarget.toFile()).use { fileStream ->
            dataStream.copyToAsync(fileStream)
          }
        }
      }
    }
  }

  /**
   * Progress is not reported here either.
   */
  override suspend fun downloadFileToLocalStream(
    remotePath: String,
    targetStream: OutputStream,
    progressCallback: TransferProgressTracker?
  ) {
    withContext(Dispatchers.IO) {
      // Unlike downloadFile, the archive is not unpacked into entries, so the target receives the
      // archive bytes as returned.
      container.copyArchiveFromContainer(remotePath).await().use { dataStream ->
        dataStream.copyToAsync(targetStream)
      }
    }
  }

  override suspend fun uploadFileFromLocalStream(
    remoteTarget: String,
    sourceStream: InputStream,
    progressCallback: TransferProgressTracker?
  ) {
    // No ownership strategy is applied on this path, unlike uploadFile.
    withContext(Dispatchers.IO) {
      // The whole stream is read into memory before copying
      container.copyContentToContainer(sourceStream.readAllBytes(), remoteTarget)
    }
  }

  companion object {

    /**
     * Used with a lambda, so the debug text is built only when debug logging is on.
     */
    private val LOG = logger<DockerContainerFileAccessor>()

  }

}
