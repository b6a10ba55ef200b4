/*
 * Implements the agent-side handle for one existing Docker container, built from a docker-java
 * Container listing entry and an optional inspection snapshot. Most operations (start, stop,
 * pause, restart, kill, delete, copy, wait, exec, update) are wrapped in computations and handed
 * to promiseApiTask with the shared context, so callers get CompletableFutures. The suspend
 * methods call the docker-java client directly through execOnIO or the docker CLI. Ids and names
 * are read from the Container on each access, while imageId is computed once. Log pipes for all
 * instances share one timestamp map held in the companion object.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.command.WaitContainerResultCallback
import com.github.dockerjava.api.exception.DockerException
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.WaitContainerCondition
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.fix.waitContainerCmdHack
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.pipe.DockerAttachPipe
import com.intellij.docker.agent.pipe.DockerExecPipeImpl
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.createExecCmd
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.normalizeImageId
import com.intellij.docker.agent.util.getOrNull
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.util.toContainerCmdConfig

/**
 * Inspects this container.
 */
suspend fun DockerAgentContainer.inspect(): DockerAgentContainerInfo = this.agent.dockerClient.inspectContainer(container)

/**
 * Inspects the given container.
 */
suspend fun DockerClient.inspectContainer(container: Container): DockerAgentContainerInfo {
  // The !! makes a null inspection response throw NullPointerException here instead of producing
  // an info object with missing fields.
  val response = inspectContainerCmd(container.id).execOnIO()!!
  // The inspection is turned into a create-command configuration so the returned info can answer
  // CreateContainerCmd getters for this container.
  val cmdConfig = response.toContainerCmdConfig()

  // cmdConfig, state and inspection all come from the same response, so they describe one
  // snapshot.
  return DockerAgentContainerInfo(cmdConfig = cmdConfig,
                                  state = response.state,
                                  inspection = response)
}


/**
 * info is stored exactly as passed, possibly null, and no method here refreshes it, so it can lag
 * behind the live container.
 */
class DockerAgentContainerImpl(
  context: DockerAgentContext,
  override val container: Container,
  override val info: DockerAgentContainerInfo?,
) : DockerAgentApplicationBase(context), DockerAgentContainer {

  /**
   * Throws if the listing entry has no id; uniqueName and every daemon call below depend on this
   * value.
   */
  override val containerId: String
    get() = container.id!!

  /**
   * Built from all of the container's names, not just the first one.
   */
  override val presentableName
    get() = joinForPresentableName(container.names)

  override val uniqueName: String
    get() = containerId

  /**
   * Null when the entry has no names or an empty names array.
   */
  override val containerName: String?
    get() = container.names?.firstOrNull()

  override val containerLabels: Map<String, String>
    get() = container.labels ?: emptyMap()

  override val containerNames: Array<String>
    get() = container.names ?: emptyArray()

  /**
   * Lazy, so normalization runs once per instance; the first access throws if the listing entry
   * carries no image id.
   */
  override val imageId by lazy {
    container.imageId!!.normalizeImageId()
  }

  /**
   * Returns at once; the start runs as an ApiTask computation and any failure arrives through the
   * future, as with the other promiseApiTask methods.
   */
  override fun startContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, StartContainerComputation(this))
  }

  override fun stopContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, StopContainerComputation(this))
  }

  override fun pauseContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, PauseContainerComputation(this))
  }

  override fun unpauseContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, UnpauseContainerComputation(this))
  }

  /**
   * Uses the docker CLI cp subcommand with the target written as containerId:targetPath, and
   * suspends until the process finishes.
   */
  override suspend fun copyFileToContainer(file: Path, targetPath: String) {
    val cli = agent.cliFacade.docker()
    val process = cli.execAsync(listOf("cp", file.toString(), "$containerId:$targetPath"))
    process.await()
  }

  /**
   * The tar stream is uploaded as given and is not closed here; the caller keeps ownership of it.
   */
  override suspend fun copyTarArchiveToContainer(inputStream: InputStream, targetDirectoryPath: String) {
    val cmd = agent.dockerClient.copyArchiveToContainerCmd(containerId)
      .withTarInputStream(inputStream)
      .withRemotePath(targetDirectoryPath)
    cmd.execOnIO()
  }

  override suspend fun copyContentToContainer(bytes: ByteArray, targetPath: String) {
    // Packs the bytes into an in-memory tar with one entry named targetPath and uploads it with
    // remote path /, so the entry name alone decides where the file lands. For example, 12 bytes
    // with targetPath etc/app.conf become one 12-byte entry extracted at /etc/app.conf.
    ByteArrayOutputStream().use { byteArrayOutputStream ->
      TarArchiveOutputStream(byteArrayOutputStream).use { tarArchive ->
        tarArchive.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
        // POSIX modes let an entry have a name longer than 100 characters and a size beyond the
        // classic tar limits instead of failing.
        tarArchive.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
        val tarEntry = TarArchiveEntry(targetPath)
        // The size has to be set before putArchiveEntry writes the header; writing more bytes than
        // declared would fail.
        tarEntry.size = bytes.size.toLong()
        tarArchive.putArchiveEntry(tarEntry)
        tarArchive.write(bytes)
        tarArchive.closeArchiveEntry()
        // finish writes the tar trailer, and the buffer is read only after it so the uploaded
        // archive is complete.
        tarArchive.finish()
        val cmd = agent.dockerClient.copyArchiveToContainerCmd(containerId)
          .withTarInputStream(ByteArrayInputStream(byteArrayOutputStream.toByteArray()))
          .withRemotePath("/")
        cmd.execOnIO()
      }
    }
  }

  override fun restartContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, RestartContainerComputation(this))
  }

  override fun killContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, KillContainerComputation(this))
  }

  override fun deleteContainer(): CompletableFuture<Unit> {
    return promiseApiTask(context, DeleteContainerComputation(this))
  }

  /**
   * Force removes a running container without stopping it first, and its anonymous volumes are
   * removed with it.
   */
  override suspend fun deleteContainerWithVolumesSync() {
    val cmd = client.removeContainerCmd(containerId)
      .withForce(true)
      .withRemoveVolumes(true)
    cmd.execOnIO()
  }

  override fun deleteContainerWithVolumes(): CompletableFuture<Unit> {
    return promiseApiTask(context, DeleteContainerWithVolumesComputation(this))
  }

  override fun showLog(withTimestamps: Boolean, tail: Int): CompletableFuture<DockerLogPipe> {
    return promiseApiTask(context, object : ApiTask.Computation<DockerLogPipe> {
      override suspend fun run(): DockerLogPipe {
        // The value looked up for this container in the companion-wide map is handed to the pipe
        // together with the display options.
        return DockerLogPipe(
          ourContainerLastMessageTimestampMap[containerId],
          context,
          containerId,
          withTimestamps,
          tail,
        ).invoke()
      }
    })
  }

  override suspend fun callDockerJavaInspection(): InspectContainerResponse {
    try {
      val cmd = client.inspectContainerCmd(containerId)
      return cmd.execOnIO()
    }
    catch (e: NotFoundException) {
      // a NotFoundException without a message is reported as ApiTaskException
      val message = e.message
      if (message.isNullOrBlank()) {
        throw ApiTaskException(DockerAgentBundle.message("DockerAgentContainerImpl.cannot.inspect.container.0.not.found",
                                                         DockerUtil.shortedId(containerId)))
      }
      else {
        // if the `NotFoundException` has a message let's forward this error to callers
        throw e
      }
    }
  }

  override fun copyArchiveFromContainer(sourceDirPath: String): CompletableFuture<InputStream> {
    return promiseApiTask(context, CopyArchiveFromContainerComputation(this, sourceDirPath))
  }

  @Deprecated(message = "use copyArchiveToContainerAsync instead")
  override fun copyArchiveToContainer(remoteDirPath: String, localDirPath: String) {
    copyArchiveToContainerAsync(remoteDirPath, localDirPath).getOrNull()
  }

  override fun copyArchiveToContainerAsync(remoteDirPath: String, localDirPath: String): CompletableFuture<Unit> {
    // The computation takes localDirPath before remoteDirPath, the reverse of this method's
    // parameter order.
    return promiseApiTask(context, CopyArchiveToContainerComputation(this, localDirPath, remoteDirPath))
  }

  override fun waitForExit(): CompletableFuture<Int> {
    return promiseApiTask(context, object : ApiTask.Computation<Int> {
      override suspend fun run(): Int {
        try {
          // Waits inside the computation until the daemon reports the exit status; a missing
          // container yields -1 instead of an error.
          return client.waitContainerCmd(containerId).exec(WaitContainerResultCallback()).awaitStatusCode()
        }
        catch (e: NotFoundException) {
          // already removed
          return -1
        }
      }
    })
  }

  override fun waitContainer(condition: WaitContainerCondition): CompletableFuture<Int> {
    return promiseApiTask(context, object : ApiTask.Computation<Int> {
      override suspend fun run(): Int {
        // Unlike waitForExit, a NotFoundException is not caught here, so it fails the future.
        return waitContainerCmdHack(client, containerId, condition).exec(WaitContainerResultCallback()).awaitStatusCode()
      }
    })
  }

  override fun computeProcessesJson(): CompletableFuture<String> {
    return promiseApiTask(context, ContainerProcessesJsonComputation(this))
  }

  override fun attach(): CompletableFuture<DockerTerminalPipe> {
    return promiseApiTask(context, object : ApiTask.Computation<DockerTerminalPipe> {
      override suspend fun run(): DockerTerminalPipe {
        return DockerAttachPipe(containerId, context).start()
      }
    })
  }

  override fun exec(command: Array<String>, workingDir: String?, user: String?, envVars: List<String>): CompletableFuture<DockerTerminalPipe> {
    return promiseApiTask(context, object : ApiTask.Computation<DockerTerminalPipe> {
      override suspend fun run(): DockerTerminalPipe {
        // The user root is sent as the numeric id 0; any other value, including null, is passed
        // through unchanged.
        val execId = this@DockerAgentContainerImpl.createExecCmd(
          true,
          if (user == "root") "0" else user,  // hack help dockerd
          command,
          workingDir,
          envVars,
        )
        return DockerExecPipeImpl(execId, context, true).start()
      }
    })
  }

  override fun captureExecOutput(command: Array<String>, includeErr: Boolean, user: String?): CompletableFuture<ByteArray> {
    // Unlike the other methods, the exec instance is created on the calling thread, so a failure
    // here throws from this method rather than failing the future.
    val newExecId = this@DockerAgentContainerImpl.createExecCmd(false, user, command)
    val promise = CompletableFuture<ByteArray>()
    // Only a DockerException raised while starting the exec completes the promise here; otherwise
    // the promise is left to ContainerExecOutputCallback.
    try {
      client.execStartCmd(newExecId).use { execStartCmd ->
        val capturedOut = ByteArrayOutputStream()
        // With includeErr, stdout and stderr write into the same buffer, so their output is
        // interleaved; otherwise stderr is collected separately.
        val capturedErr = if (includeErr) capturedOut else ByteArrayOutputStream()
        execStartCmd
          .withDetach(false)
          .exec(ContainerExecOutputCallback(capturedOut, capturedErr, promise))
      }
    }
    catch (e: DockerException) {
      promise.completeExceptionally(e)
    }
    return promise
  }

  override fun updateContainer(modifyConfig: (CreateContainerCmd) -> Unit): CompletableFuture<Unit> {
    // Any failure, including cancellation, also emits a synthetic UpdateFailed event, but only
    // when the agent is a DockerAgentImpl; the returned whenComplete stage still completes
    // exceptionally.
    return promiseApiTask(context, UpdateContainerComputation(this@DockerAgentContainerImpl, modifyConfig))
      .whenComplete { _, e ->
        if (e != null) (agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Container.UpdateFailed(containerId))
      }
  }

  companion object {

    /**
     * One map for the whole companion, shared by every instance, so entries for a container id are
     * reused when a new DockerAgentContainerImpl is made for the same container.
     */
    private val ourContainerLastMessageTimestampMap = ContainerLastMessageTimestampMap()
  }
}
