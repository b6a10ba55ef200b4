/*
 * Describes a command-line tool that runs its executable asynchronously, streams stdout and stderr
 * to callbacks and turns the exit code into a typed result. Implementations supply only the
 * generic execAsync, execAsyncRaw and getPath. The other members build on execAsync: one ignores
 * the exit code, one collects output lines into a ProcessResult, and run awaits that result and
 * throws on failure. Base merges a fixed set of environment variables into every call before
 * passing it to doExecAsync.
 */
package com.intellij.docker.agent.cli

import com.intellij.docker.agent.util.nullize
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface Cli {
  val exePath: String

  suspend fun getPath(path: String): Path?

  data class PtyOptions(val columns: Int, val rows: Int)

  suspend fun <T> execAsync(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null,
    resultProducer: (exitCode: Int) -> T,
  ): AsyncCliProcess<T>

  /**
   * Passes a result producer that ignores the exit code, so the process only reports completion.
   */
  suspend fun execAsync(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null,
  ): AsyncCliProcess<Unit> = execAsync(
    args,
    envs,
    handleError,
    handleOutput,
    handleTerminated,
    workDirectory,
    inputFile,
    pty,
  ) { exitCode -> }

  suspend fun execAsyncWithResult(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null,
  ): AsyncCliProcess<ProcessResult> {
    // Each call gets fresh collectors. The caller's handler sees every chunk before it is
    // buffered, and the lines are read only once the exit code arrives.
    val stdOut = LinesCollector()
    val stdErr = LinesCollector()
    return execAsync(
      args,
      envs,
      { data ->
        handleError(data)
        stdErr.processChunk(data)
      },
      { data ->
        handleOutput(data)
        stdOut.processChunk(data)
      },
      handleTerminated,
      workDirectory,
      inputFile,
      pty,
    ) { exitCode ->
      ProcessResult(exitCode, stdOut.lines(), stdErr.lines())
    }
  }

  // Runs the command on the IO dispatcher and hands its output lines to the transform
  suspend fun <T> run(vararg args: String, transform: (List<String>) -> T): T = withContext(Dispatchers.IO) {
    // Runs without extra environment variables, working directory, input file or pty.
    val result = execAsyncWithResult(args.toList()).await()
    // Any non-zero exit becomes an exception carrying the full result, so the transform only ever
    // sees output from a successful run.
    if (result.exitCode != 0) throw ExitCodeException(result.exitCode, result)
    transform(result.stdOut)
  }

  suspend fun <T> execAsyncRaw(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null,
    resultProducer: (exitCode: Int) -> T,
  ): AsyncCliProcess<T>

  abstract class Base(
    override val exePath: String,
    private val additionalEnvs: Map<String, String>,
  ) : Cli {
    protected abstract suspend fun <T> doExecAsync(
      args: List<String>,
      envs: Map<String, String> = emptyMap(),
      handleError: (String) -> Unit = {},
      handleOutput: (String) -> Unit = {},
      handleTerminated: (Int) -> Unit = {},
      workDirectory: String? = null,
      inputFile: Path? = null,
      pty: Cli.PtyOptions? = null,
      resultProducer: (exitCode: Int) -> T,
    ): AsyncCliProcess<T>

    // With Kotlin's map plus, additionalEnvs wins on duplicate keys. For example, envs {A=1} and
    // additionalEnvs {A=2} give A=2.
    override suspend fun <T> execAsync(
      args: List<String>,
      envs: Map<String, String>,
      handleError: (String) -> Unit,
      handleOutput: (String) -> Unit,
      handleTerminated: (Int) -> Unit,
      workDirectory: String?,
      inputFile: Path?,
      pty: Cli.PtyOptions?,
      resultProducer: (exitCode: Int) -> T,
    ): AsyncCliProcess<T> =
      doExecAsync(args, envs + additionalEnvs, handleError, handleOutput, handleTerminated, workDirectory, inputFile, pty, resultProducer)
  }

  /**
   * The message uses the stderr lines when nullize returns them, and the stdout lines otherwise.
   */
  class ExitCodeException(val exitCode: Int, val result: ProcessResult) :
    RuntimeException("Exit code: $exitCode, Error: ${(result.stdErr.nullize() ?: result.stdOut).joinToString("\n")}")
}
