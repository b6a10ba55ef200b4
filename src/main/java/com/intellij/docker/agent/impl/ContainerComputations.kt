package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.SyncDockerCmd
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.toJson
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.time.ZonedDateTime
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/** Runs one engine command on the container. */
internal open class ContainerCmdComputation(private val c: DockerAgentContainerImpl,
                                            private val cmd: (DockerClient, String) -> SyncDockerCmd<*>) : ApiTask.Computation<Unit> {
  /**
   * The command's response is discarded; only a failure surfaces, as an exception from execOnIO.
   */
  override suspend fun run() {
    cmd(c.client, c.containerId).execOnIO()
  }
}

/**
 * Each subclass binds one parameterless DockerClient command factory, applied to this container's
 * id.
 */
internal class StartContainerComputation(c: DockerAgentContainerImpl) : ContainerCmdComputation(c, DockerClient::startContainerCmd)
internal class StopContainerComputation(c: DockerAgentContainerImpl) : ContainerCmdComputation(c, DockerClient::stopContainerCmd)
internal class RestartContainerComputation(c: DockerAgentContainerImpl) : ContainerCmdComputation(c, DockerClient::restartContainerCmd)
internal class PauseContainerComputation(c: DockerAgentContainerImpl) : ContainerCmdComputation(c, DockerClient::pauseContainerCmd)
internal class UnpauseContainerComputation(c: DockerAgentContainerImpl) : ContainerCmdComputation(c, DockerClient::unpauseContainerCmd)
internal class KillContainerComputation(c: DockerAgentContainerImpl) : ContainerCmdComputation(c, DockerClient::killContainerCmd)

/** Removes the container, a running one too; its anonymous volumes stay. */
internal class DeleteContainerComputation(c: DockerAgentContainerImpl)
  : ContainerCmdComputation(c, { client, id -> client.removeContainerCmd(id).withForce(true) })

/**
 * This removal goes through the container's own method rather than a single engine command.
 */
internal class DeleteContainerWithVolumesComputation(private val c: DockerAgentContainerImpl) : ApiTask.Computation<Unit> {
  override suspend fun run() = c.deleteContainerWithVolumesSync()
}

/** The container's processes (`docker top`) as JSON. */
internal class ContainerProcessesJsonComputation(private val c: DockerAgentContainerImpl) : ApiTask.Computation<String> {
  override suspend fun run(): String = c.client.topContainerCmd(c.containerId).execOnIO().toJson()
}

/** A tar stream of the path in the container. */
internal class CopyArchiveFromContainerComputation(private val c: DockerAgentContainerImpl, private val path: String)
  : ApiTask.Computation<InputStream> {
  /**
   * The stream is handed to the caller unread; the tar must be consumed from it there.
   */
  override suspend fun run(): InputStream = c.client.copyArchiveFromContainerCmd(c.containerId, path).execOnIO()
}

/** Copies the local file or folder into the folder of the container. */
internal class CopyArchiveToContainerComputation(private val c: DockerAgentContainerImpl,
                                                                          private val localPath: String,
                                                                          private val remoteDirPath: String) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    // The remote path is the target folder, and the local path is what is copied into it.
    c.client.copyArchiveToContainerCmd(c.containerId).withHostResource(localPath).withRemotePath(remoteDirPath).execOnIO()
  }
}

/**
 * Collects an exec's output frames: stdout (and raw tty output) into [out], stderr into [err]; completes
 * [promise] with the bytes of [out] when the exec ends, or with its error.
 */
internal class ContainerExecOutputCallback(private val out: ByteArrayOutputStream,
                                                                  private val err: ByteArrayOutputStream,
                                                                  private val promise: CompletableFuture<ByteArray>)
  : AgentResultCallbackTemplate.Adapter<Frame>() {
  /**
   * Null frames are ignored. Both buffers are written under the lock on out, the same lock
   * onComplete takes to read it.
   */
  override fun onNext(frame: Frame?) {
    frame ?: return
    synchronized(out) {
      (if (frame.streamType == StreamType.STDERR) err else out).write(frame.payload)
    }
  }

  /**
   * The snapshot is taken under the onNext lock, so a frame being written is either fully in it or
   * not at all. The stderr bytes are not part of the result.
   */
  override fun onComplete() {
    super.onComplete()
    promise.complete(synchronized(out) { out.toByteArray() })
  }

  /**
   * The promise fails with the error, and the output gathered so far is dropped.
   */
  override fun doOnError(throwable: Throwable) {
    promise.completeExceptionally(throwable)
  }
}

/**
 * The time of the last log message shown, per container id: a holder made on first lookup, which the log pipe
 * of that container fills when it ends.
 */
internal class ContainerLastMessageTimestampMap : ConcurrentHashMap<String, AtomicReference<ZonedDateTime?>>() {
  /**
   * get never returns null. computeIfAbsent is atomic, so concurrent lookups of one id share a
   * single holder, whose value stays null until set.
   */
  override fun get(key: String): AtomicReference<ZonedDateTime?> = computeIfAbsent(key) { AtomicReference() }
}
