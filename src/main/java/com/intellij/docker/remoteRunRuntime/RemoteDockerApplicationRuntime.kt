package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.impl.DockerAgentContainerInfo
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.remoteServer.util.ServerRuntimeException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlinx.coroutines.runBlocking

/**
 * A container on a Docker server ([dockerRuntime]) run as an application: its standard streams (once attached), its
 * exit code, and its stop, kill, resize and removal.
 */
class RemoteDockerApplicationRuntime private constructor(val dockerRuntime: RemoteDockerRuntime, val agentContainer: DockerAgentContainer) {
  /**
   * Set only by startAndAttach; before that stdin discards what is written and stdout reads as
   * empty.
   */
  private var pipe: DockerTerminalPipe? = null
  /**
   * waitForExit is asked once, on first use; every later read shares that future.
   */
  private val exitCode: CompletableFuture<Int> by lazy { agentContainer.waitForExit() }

  val containerId: String get() = agentContainer.containerId

  val stdin: OutputStream get() = pipe?.terminalInput ?: OutputStream.nullOutputStream()

  val stdout: InputStream get() = pipe?.terminalOutput ?: InputStream.nullInputStream()

  /** The attached streams come as one, in [stdout]. */
  val stderr: InputStream get() = InputStream.nullInputStream()

  /** The container's exit code, once it exits after it was started. */
  val exitCodePromise: Future<Int> get() = exitCode

  /** Attaches to the container's streams, then starts it, so that none of its output is missed. */
  @Throws(ServerRuntimeException::class)
  fun startAndAttach() {
    pipe = executeAgentTask(agentContainer.attach())
    executeAgentTask(agentContainer.startContainer())
    // Reading exitCode here starts the wait for exit right after start, not at the first
    // wait4terminal or exitCodePromise.
    exitCode
  }

  /** Waits until the container has exited and its output has ended. */
  fun wait4terminal() {
    runCatching { exitCode.get() }
    // A failed wait is ignored; with no pipe there is no output to wait for, otherwise it is
    // polled every 50 ms until closed.
    val attached = pipe ?: return
    while (!attached.isClosed()) Thread.sleep(50)
  }

  /**
   * Throws when the server has no such container or gives no info for it.
   */
  @Throws(ServerRuntimeException::class)
  fun inspect(): DockerAgentContainerInfo =
    runBlocking { dockerRuntime.agent.findContainer(containerId).getOrThrow() }.info ?: throw ServerRuntimeException("No container $containerId")

  /** Waits for [task]; its failure is a [ServerRuntimeException]. */
  @Throws(ServerRuntimeException::class)
  fun <T> executeAgentTask(task: CompletableFuture<T>): T =
    try {
      task.get()
    }
    catch (e: ExecutionException) {
      // The cause is passed on rather than the ExecutionException wrapping it.
      throw ServerRuntimeException(e.cause ?: e)
    }

  /** Sets the container's terminal size; a container that no longer runs keeps its own. */
  fun setWindowSize(columns: Int, rows: Int) {
    runCatching { dockerRuntime.agent.resizeContainerTty(containerId, columns, rows) }
  }

  fun removeContainer() {
    // Waits for the deletion; any failure is ignored, so a second call does not throw.
    runCatching { agentContainer.deleteContainer().get() }
  }

  /** The deployment, less its start. */
  private class CreateOnly(private val config: DockerAgentDeploymentConfig) :
    DockerAgentDeploymentConfig by config, DockerAgentContainerConfig by (config as DockerAgentContainerConfig) {
    /**
     * [config] must also be a DockerAgentContainerConfig, or constructing this throws
     * ClassCastException. Only this flag differs; the other overrides read [config] as it is.
     */
    override val isCreateContainerOnly: Boolean get() = true
    override val containerName: String get() = config.containerName
    override val labels: Array<out Map.Entry<String, String>>? get() = config.labels
    override val containerCmdConfig get() = config.containerCmdConfig
  }

  companion object {
    /** Deploys [config] on the server: the image pulled or built when missing, the container made and started. */
    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): RemoteDockerApplicationRuntime =
      deploy(dockerRuntime, config)

    /** As [create], the container left unstarted for [startAndAttach]. */
    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun createWithPullImage(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): RemoteDockerApplicationRuntime =
      deploy(dockerRuntime, CreateOnly(config))

    private fun deploy(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): RemoteDockerApplicationRuntime {
      val result = try {
        // Blocks the calling thread until the deployment ends; any failure becomes a
        // ServerRuntimeException.
        runBlocking { dockerRuntime.agent.createDeployment(config) { it }.deploy() }
      }
      catch (e: Exception) {
        throw ServerRuntimeException(e)
      }
      // A deployment that makes no container is a failure, named by the first image tag, null when
      // there is none.
      val container = result.createdAgentContainer ?: throw ServerRuntimeException("No container was made for ${config.imageTags?.firstOrNull()}")
      return RemoteDockerApplicationRuntime(dockerRuntime, container)
    }
  }
}
