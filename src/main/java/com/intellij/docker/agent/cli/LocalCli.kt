package com.intellij.docker.agent.cli

import java.io.File
import java.io.InputStream
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * A SupervisorJob keeps one failed wait from cancelling the others. The scope is never cancelled,
 * so a process is still waited for after its caller's coroutine ends.
 */
private val processScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * A [Cli] that starts its executable on this machine through the JDK's [ProcessBuilder]. The
 * process inherits this process's environment, with the given variables on top. A pseudo-terminal
 * is not available to a JDK process: [Cli.PtyOptions] are accepted and the process runs on pipes.
 */
open class LocalCli(exePath: String, private val additionalEnvs: Map<String, String> = emptyMap()) : Cli.Base(exePath, additionalEnvs) {

  override suspend fun getPath(path: String): Path? = Path.of(path)

  override suspend fun <T> doExecAsync(
    args: List<String>,
    envs: Map<String, String>,
    handleError: (String) -> Unit,
    handleOutput: (String) -> Unit,
    handleTerminated: (Int) -> Unit,
    workDirectory: String?,
    inputFile: Path?,
    pty: Cli.PtyOptions?,
    resultProducer: (exitCode: Int) -> T,
  ): AsyncCliProcess<T> {
    val process = start(args, envs, workDirectory, inputFile)
    return AsyncCliProcess(process, processScope.async {
      // Both streams are read to their end before the exit is reported, so no output is lost.
      coroutineScope {
        launch { readChunks(process.inputStream, handleOutput) }
        launch { readChunks(process.errorStream, handleError) }
      }
      // waitFor blocks; it runs on the IO dispatcher of processScope.
      val exitCode = process.waitFor()
      handleTerminated(exitCode)
      // Runs only after handleTerminated has returned.
      resultProducer(exitCode)
    })
  }

  override suspend fun <T> execAsyncRaw(
    args: List<String>,
    envs: Map<String, String>,
    workDirectory: String?,
    inputFile: Path?,
    pty: Cli.PtyOptions?,
    resultProducer: (exitCode: Int) -> T,
  ): AsyncCliProcess<T> {
    // additionalEnvs is added here because this path does not go through Base.execAsync. Nothing
    // here reads the process's output.
    val process = start(args, envs + additionalEnvs, workDirectory, inputFile)
    return AsyncCliProcess(process, processScope.async { resultProducer(process.waitFor()) })
  }

  protected open suspend fun start(args: List<String>, envs: Map<String, String>, workDirectory: String?, inputFile: Path?): Process {
    val builder = ProcessBuilder(listOf(exePath) + args)
    // The variables are added to the inherited environment; a variable of the same name is
    // overwritten.
    builder.environment().putAll(envs)
    workDirectory?.let { builder.directory(File(it)) }
    // With an input file, stdin is read from it, and the process's outputStream is not connected
    // to the process.
    inputFile?.let { builder.redirectInput(it.toFile()) }
    return builder.start()
  }

  private fun readChunks(stream: InputStream, handler: (String) -> Unit) {
    // The reader decodes UTF-8 and keeps a multi-byte character whole even when its bytes arrive
    // in separate reads.
    stream.reader(Charsets.UTF_8).use { reader ->
      val buffer = CharArray(8192)
      while (true) {
        val count = reader.read(buffer)
        if (count < 0) break
        // Chunks are not aligned to lines; LinesCollector joins them back into lines.
        handler(String(buffer, 0, count))
      }
    }
  }
}

/**
 * The docker CLI on this machine; `DOCKER_HOST` and the other client variables come from the
 * environment.
 */
open class LocalDockerCli(exePath: String = "docker", additionalEnvs: Map<String, String> = emptyMap()) :
  LocalCli(exePath, additionalEnvs), DockerCli

/**
 * The command-line tools of this machine.
 */
class LocalDockerCliFacade(private val dockerExePath: String = "docker",
                           private val envs: Map<String, String> = emptyMap()) : DockerCliFacade {
  override fun docker(): DockerCli = LocalDockerCli(dockerExePath, envs)

  override fun general(exePath: String): Cli = LocalCli(exePath, envs)

  /**
   * On the same name, the configured envs win over this machine's environment.
   */
  override suspend fun fetchHostEnvs(): Map<String, String> = System.getenv() + envs
}
