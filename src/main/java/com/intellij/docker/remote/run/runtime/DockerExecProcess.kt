/*
 * Presents a Docker container, started and attached through a Docker agent, as a RemoteProcess
 * with PTY support, exposing the container's attached stdin, stdout and stderr as the process
 * streams. On construction a background IO coroutine waits for the terminal to close, then reads
 * the exit code from the runtime's exit-code promise, schedules container removal if requested and
 * the code was obtained, and releases a one-shot latch that marks the process as disconnected.
 * Stop and kill requests are launched asynchronously on the agent scope and return at once. The
 * nested Factory starts and attaches the runtime before wrapping it, and its removal flag decides
 * whether the container is deleted afterwards.
 */
package com.intellij.docker.remote.run.runtime

import com.google.common.net.HostAndPort
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.process.PtyBasedProcess
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteProcess
import com.intellij.remote.RemoteSdkException
import com.intellij.remoteServer.util.ServerRuntimeException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Docker process is container, it is needed to acquire it's "status" to extract exit code,
 * connect stdin/out/err, stop or kill the container on [destroy]/[killProcessTree] calls.
 */
class DockerExecProcess(
  val applicationRuntime: RemoteDockerApplicationRuntime,
  val dockerHost: String,
  private val myRemoveContainer: Boolean,
) : RemoteProcess(), PtyBasedProcess {
  private val myOutputStream: OutputStream = applicationRuntime.stdin
  private val myInputStream: InputStream = applicationRuntime.stdout
  private val myErrorStream: InputStream = applicationRuntime.stderr
  /**
   * Counted down exactly once, in onTerminalClosed's finally block, so it reaches zero even when
   * exit-code retrieval throws; isDisconnected reads its count.
   */
  private val myCompleted: CountDownLatch = CountDownLatch(1)

  init {
    // Launched on the agent's scope with the IO dispatcher so the constructor does not block; the
    // finally block runs onTerminalClosed even if waiting fails or is cancelled.
    applicationRuntime.dockerRuntime.agent.scope.launch(Dispatchers.IO) {
      try {
        applicationRuntime.wait4terminal()
      }
      finally {
        onTerminalClosed()
      }
    }
  }

  fun onTerminalClosed() {
    try {
      // Removal is scheduled only when a non-negative exit code was obtained, so a container whose
      // outcome is unknown is left in place.
      if (retrieveContainerExitCode()) { // True - container exit code is retrieved
        removeContainerLater()
      }
    }
    finally {
      myCompleted.countDown()
    }
  }

  private fun removeContainerLater() {
    if (myRemoveContainer) {
      applicationRuntime.dockerRuntime.agent.scope.launch {
        applicationRuntime.removeContainer()
      }
    }
  }

  override fun getOutputStream(): OutputStream {
    return myOutputStream
  }

  override fun getInputStream(): InputStream {
    return myInputStream
  }

  override fun getErrorStream(): InputStream {
    return myErrorStream
  }

  override fun waitFor(): Int {
    // Blocks until the runtime's exit-code promise completes; a negative value means the code
    // could not be retrieved.
    return applicationRuntime.exitCodePromise.get()
  }

  override fun exitValue(): Int {
    // Follows the java.lang.Process contract of throwing IllegalThreadStateException while the
    // exit code is not yet known.
    if (!applicationRuntime.exitCodePromise.isDone) {
      throw IllegalThreadStateException()
    }
    return applicationRuntime.exitCodePromise.get()
  }

  override fun destroy() {
    stopContainerLater()
  }

  override fun killProcessTree(): Boolean {
    killContainerLater()
    // Returns true as soon as the kill is scheduled; its outcome is not awaited.
    return true
  }

  override fun isDisconnected(): Boolean {
    // Becomes true only after the terminal-close handler has finished.
    return myCompleted.count == 0L
  }

  /**
   * Wait container termination and retrieve it's exit code.
   * Returns true if a non-negative exit code was retrieved.
   */
  private fun retrieveContainerExitCode(): Boolean {
    // The get call blocks until the exit code is known. For example, -1 logs a failure and returns
    // false, while 0 with the container still reported running is logged but returns true. A
    // ServerRuntimeException is only logged and yields false; other exceptions propagate to
    // onTerminalClosed, whose finally still releases the latch.
    try {
      val exitCode = applicationRuntime.exitCodePromise.get()
      if (exitCode < 0) {
        LOG.debug("Failed to retrieve exit code from " + applicationRuntime.containerId)
      } else if (applicationRuntime.inspect().isRunning) {
        LOG.debug("Container " + applicationRuntime.containerId + " has unexpected \"running\" state")
      }
      return exitCode >= 0
    }
    catch (e: ServerRuntimeException) {
      LOG.info(e.message)
    }
    return false
  }

  private fun stopContainerLater() {
    applicationRuntime.dockerRuntime.agent.scope.launch {
      try {
        applicationRuntime.executeAgentTask(applicationRuntime.agentContainer.stopContainer())
      }
      catch (e: ServerRuntimeException) {
        LOG.info(e.message)
      }
      finally {
        // Inside finally, so removal is attempted even when the stop request fails with a
        // ServerRuntimeException.
        if (myRemoveContainer) {
          applicationRuntime.removeContainer()
        }
      }
    }
  }

  private fun killContainerLater() {
    applicationRuntime.dockerRuntime.agent.scope.launch {
      try {
        applicationRuntime.executeAgentTask(applicationRuntime.agentContainer.killContainer())
      }
      catch (e: ServerRuntimeException) {
        LOG.info(e.message)
      }
      finally {
        if (myRemoveContainer) {
          applicationRuntime.removeContainer()
        }
      }
    }
  }

  /**
   * Opens no tunnel; the remote port is used directly on the Docker host, so port 8080 maps to
   * dockerHost:8080.
   */
  override fun getLocalTunnel(remotePort: Int): HostAndPort? {
    return HostAndPort.fromParts(dockerHost, remotePort)
  }

  override fun hasPty(): Boolean {
    // False when there is no agent container or info, or when TTY is not enabled.
    return applicationRuntime.agentContainer?.info?.isTty == true
  }

  override fun setWindowSize(columns: Int, rows: Int) {
    applicationRuntime.setWindowSize(columns, rows)
  }

  object Factory {
    @JvmStatic
    @Throws(ServerRuntimeException::class, RemoteSdkException::class, IOException::class)
    fun startProcess(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): DockerExecProcess {
      val applicationRuntime: RemoteDockerApplicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config)
      // The process is created with removal off, so the container is kept after it exits.
      applicationRuntime.startAndAttach()
      return newProcess(applicationRuntime, false)
    }

    @JvmStatic
    @Throws(ServerRuntimeException::class, RemoteSdkException::class, IOException::class)
    fun startProcessWithRemove(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): DockerExecProcess {
      val applicationRuntime: RemoteDockerApplicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config)
      return startProcessWithRemove(applicationRuntime)
    }

    @Throws(ServerRuntimeException::class, RemoteSdkException::class)
    fun startProcessWithRemove(applicationRuntime: RemoteDockerApplicationRuntime): DockerExecProcess {
      try {
        applicationRuntime.startAndAttach()
        return newProcess(applicationRuntime, true)
      }
      catch (e: ServerRuntimeException) {
        // When starting fails with a ServerRuntimeException, removal of the created container is
        // scheduled before the exception is rethrown.
        applicationRuntime.dockerRuntime.agent.scope.launch {
          applicationRuntime.removeContainer()
        }
        throw e
      }
    }

    @JvmStatic
    @Throws(RemoteSdkException::class)
    fun newProcess(applicationRuntime: RemoteDockerApplicationRuntime, removeContainer: Boolean): DockerExecProcess {
      val account = applicationRuntime.dockerRuntime.account
      // The !! operator throws a NullPointerException if no Docker host is resolved for the
      // account.
      val dockerHost = DockerUtil.getDockerHost(account)!!
      return DockerExecProcess(
        applicationRuntime,
        dockerHost,
        removeContainer,
      )
    }
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(DockerExecProcess::class.java)
  }
}
