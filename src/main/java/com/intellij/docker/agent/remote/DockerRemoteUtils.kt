package com.intellij.docker.agent.remote

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.WaitContainerCondition
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.throwExceptionOnError
import com.intellij.docker.agent.util.createExecCmd
import com.intellij.platform.util.coroutines.channel.ChannelInputStream
import com.intellij.platform.util.coroutines.channel.ChannelOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.ApiStatus
import org.slf4j.LoggerFactory
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

@ApiStatus.Internal
fun DockerAgentContainer.attachStreams(): DockerAttachResult {
  // Channels made with Channel() have no buffer, so each trySendBlocking in the callback waits
  // until a reader takes the chunk. A reader that stops reading stalls frame delivery.
  val stdinChannel = Channel<ByteArray>()
  val stdoutChannel = Channel<ByteArray>()
  val stderrChannel = Channel<ByteArray>()
  // The exit-code wait is registered before attaching, so an exit that happens while the attach is
  // being set up is still observed.
  val exitCodePromise = waitContainer(WaitContainerCondition.NEXT_EXIT)
  // Both output streams are requested, and stdin is fed from stdinChannel through the input stream
  // wrapped around it.
  agent.dockerClient.attachContainerCmd(containerId).withFollowStream(true).withStdErr(true).withStdOut(true)
    .withStdIn(ChannelInputStream.forArrays(agent.scope, stdinChannel)).use {
      it.exec(object : ResultCallback.Adapter<Frame>() {

        // Null frames are skipped; an unknown stream type throws from the callback.
        override fun onNext(item: Frame?) {
          if (item != null) {
            when (item.streamType) {
              // The payload buffer is copied because the frame may reuse it after onNext returns,
              // while the channel consumer reads it later. RAW frames arrive when the stream is
              // not multiplexed and are treated as stdout.
              StreamType.STDOUT, StreamType.RAW -> stdoutChannel.trySendBlocking(item.payload.copyOf())
              StreamType.STDERR -> stderrChannel.trySendBlocking(item.payload.copyOf())
              else -> throwUnknownStreamTypeException(item.streamType!!)
            }
          }
        }

        // The throwable itself is not passed on; readers only see their streams end.
        override fun onError(throwable: Throwable?) {
          // An error ends the attach the same way a normal close does, so readers of all three
          // streams see end-of-stream instead of hanging.
          close()
        }

        override fun close() {
          // All three channels are closed here, so stdin writes after the attach ends fail and
          // stdout/stderr readers reach end-of-stream.
          stdinChannel.close()
          stdoutChannel.close()
          stderrChannel.close()
          // The base close runs only after all three channels are closed.
          super.close()
        }
      })
    }
  // The caller owns the returned streams; the exit code comes from the separate wait, not from the
  // attach callback.
  return DockerAttachResult(ChannelOutputStream.forArrays(stdinChannel),
                            ChannelInputStream.forArrays(agent.scope, stdoutChannel),
                            ChannelInputStream.forArrays(agent.scope, stderrChannel),
                            exitCodePromise)
}

/**
 * Executes a Docker container command with the provided options and handles the asynchronous output and completion.
 *
 * This method allows you to run commands inside a Docker container, providing a way to customize execution
 * by specifying environment variables, working directory, user permissions, and whether to use a pseudo-terminal (PTY).
 * The output (both standard output and standard error) is captured as a stream of bytes and processed asynchronously
 * through the provided callbacks.
 *
 * @param command The command to be executed in the container, represented as an array of Strings, where each element
 *                corresponds to an individual command token or argument (e.g., "echo", "hello"). The default is an empty array.
 * @param withPty Specifies if the command should be executed using a pseudo-terminal (PTY), similar to an interactive terminal.
 *                Defaults to `false`.
 * @param user The user under which the command will be executed within the container. If `null`, the default user is used.
 * @param workingDir The working directory where the command will be executed. If `null`, it defaults to the container's default working directory.
 * @param envVars A list of environment variables to set during the command execution.
 *                Each variable should be in KEY=VALUE format.
 * @param onOutput A callback to handle standard output data decoded as a UTF-8 string.
 * @param onError A callback to handle standard error data decoded as a UTF-8 string.
 * @return A [CompletableFuture] that completes with the exit code of the executed command once the execution is finished.
 */
@ApiStatus.Internal
@JvmOverloads
fun DockerAgentContainer.execCommand(
  vararg command: String,
  withPty: Boolean = false,
  user: String? = null,
  workingDir: String? = null,
  envVars: List<String> = emptyList(),
  onOutput: Consumer<String>,
  onError: Consumer<String>,
): CompletableFuture<Int> {
  // Each chunk is decoded on its own, so a multi-byte character split across two frames is not
  // joined.
  return doExec(this, command, withPty, user, workingDir, envVars,
                { data -> onOutput.accept(data.toString(Charsets.UTF_8)) },
                { data -> onError.accept(data.toString(Charsets.UTF_8)) }
  )
}

/**
 * Executes a command within a Docker container as the root user  and returns the result of the execution.
 *
 * @param command The command and its arguments to be executed inside the Docker container.
 * @param withPty Indicates whether the command should run in a pseudo-terminal (PTY). Default is `false`.
 * @param redirectErrorStream Indicates whether the standard error stream should be redirected to the standard output stream.
 *                            Default is `false`.
 * @param workingDir The working directory in the container where the command will be executed. If `null`, the default working directory is used.
 * @param envVars The environment variables to be set for the command execution, specified as a list of "KEY=VALUE" strings. Default is an empty list.
 * @return A [DockerExecResult] containing the result of the command execution, including standard output, standard error, and exit code.
 */
@ApiStatus.Internal
fun DockerAgentContainer.execCommandAsRoot(
  vararg command: String,
  withPty: Boolean = false,
  redirectErrorStream: Boolean = false,
  workingDir: String? = null,
  envVars: List<String> = emptyList(),
): DockerExecResult = execCommand(*command, withPty = withPty, user = "0", redirectErrorStream = redirectErrorStream, workingDir = workingDir,
                                  envVars = envVars)

/**
 * Executes a command within a Docker container and exposes its output as streams.
 *
 * Both streams are closed once the exit code is known. When [redirectErrorStream] is `true`,
 * standard error data is written to the standard output stream.
 */
@ApiStatus.Internal
@JvmOverloads
fun DockerAgentContainer.execCommand(
  vararg command: String,
  withPty: Boolean = false,
  user: String? = null,
  redirectErrorStream: Boolean = false,
  workingDir: String? = null,
  envVars: List<String> = emptyList(),
): DockerExecResult {
  val stdoutChannel = Channel<ByteArray>()
  val stdout = ChannelInputStream.forArrays(agent.scope, stdoutChannel)
  val stderrChannel = Channel<ByteArray>()
  val stderr = ChannelInputStream.forArrays(agent.scope, stderrChannel)
  // stdout uses trySendBlocking, so a slow stdout reader applies back-pressure to the exec
  // callback thread.
  val exitCode = doExec(this, command, withPty, user, workingDir, envVars,
                        stdoutChannel::trySendBlocking,
                        { data ->
                          if (redirectErrorStream) {
                            // Redirected stderr chunks land in stdout in arrival order,
                            // interleaved with stdout chunks.
                            stdoutChannel.trySendBlocking(data)
                          }
                          else {
                            // Like the stdout path, a slow stderr reader applies back-pressure to
                            // the exec callback thread.
                            stderrChannel.trySendBlocking(data)
                          }
                        }
  )
  // Both input streams end only after the exit code is known, so readAllBytes on them returns once
  // the command finishes.
  exitCode.thenAccept {
    // If exitCode completes exceptionally, this does not run and neither stream is closed here.
    stdout.close()
    stderr.close()
  }
  return DockerExecResult(stdout, stderr, exitCode)
}

/**
 * Gathers the output and exit code first, then hands the ProcessResult to throwExceptionOnError.
 */
suspend fun DockerExecResult.awaitAndThrowExceptionOnError() {
  throwExceptionOnError(this.await())
}

/**
 * Asynchronously awaits the result of a Docker command execution.
 *
 * If an exception occurs during the execution, it will be thrown.
 *
 * @receiver DockerExecResult The result of a Docker command execution which includes references to standard output, standard error,
 *                            and the exit code future to be processed.
 * @return ProcessResult A structured result of the process, containing the exit code, the standard output,
 *                       and standard error as lists of strings.
 * @throws Exception If any error occurs during the result fetching.
 */
suspend fun DockerExecResult.await(): ProcessResult {
  return withContext(Dispatchers.IO) {
    // This runs on Dispatchers.IO because the stream reads below are blocking calls.
    val exitCode = exitCode.await()
    // The exit code is awaited first; only then are the streams closed, so readAllBytes cannot
    // block forever. Output is split into lines, so a trailing newline yields a final empty
    // string.
    val stdout = stdout.readAllBytes().toString(Charsets.UTF_8).lines()
    // stdout is read to its end before stderr is read at all.
    val stderr = stderr.readAllBytes().toString(Charsets.UTF_8).lines()
    ProcessResult(exitCode, stdout, stderr)
  }
}

private fun doExec(
  container: DockerAgentContainer,
  command: Array<out String>,
  withPty: Boolean,
  user: String?,
  workingDir: String?,
  envVars: List<String>,
  onOutput: Consumer<ByteArray>,
  onError: Consumer<ByteArray>,
): CompletableFuture<Int> {
  // This call is outside the try, so a failure here is thrown to the caller instead of failing the
  // future. The id is used both to start the exec and to read its exit code.
  val execID = container.createExecCmd(withPty, user, command, workingDir, envVars)
  val promise = CompletableFuture<Int>()
  try {
    // Detach is false so frames are streamed to the callback; the TTY flag must match the one used
    // when the exec was created.
    container.agent.dockerClient.execStartCmd(execID).withDetach(false).withTty(withPty).use { execCmd ->
      execCmd.exec(object : ResultCallback.Adapter<Frame>() {
        // Null frames are skipped; an unknown stream type throws from the callback.
        override fun onNext(item: Frame?) {
          if (item != null) {
            when (item.streamType) {
              // Each payload is copied because the consumer may keep it beyond this callback.
              StreamType.STDOUT, StreamType.RAW -> onOutput.accept(item.payload.copyOf())
              StreamType.STDERR -> onError.accept(item.payload.copyOf())
              else -> throwUnknownStreamTypeException(item.streamType!!)
            }
          }
        }

        override fun onError(throwable: Throwable?) {
          // use closes this callback after failing the promise; close then calls complete, which
          // has no effect because the promise is already completed exceptionally.
          use {
            promise.completeExceptionally(throwable)
          }
        }

        override fun close() {
          try {
            // The exit code is read by inspecting the exec after the stream ends. A missing code
            // becomes -1, and toIntExact throws for values outside the Int range, which fails the
            // promise.
            promise.complete(Math.toIntExact(container.agent.dockerClient.inspectExecCmd(execID).use {
              it.exec().exitCodeLong ?: -1L
            }))
          }
          catch (e: Exception) {
            // A failed inspect is logged and passed on, so callers waiting on the future are never
            // left hanging.
            LoggerFactory.getLogger(DockerAgent::class.java).warn("Failed to complete promise", e)
            promise.completeExceptionally(e)
          }
        }
      })
    }
  }
  catch (e: Exception) {
    // Failures while starting the exec are reported through the future rather than thrown to the
    // caller.
    promise.completeExceptionally(e)
  }
  return promise
}

/**
 * Returning Nothing lets the call stand as a when branch of any type.
 */
private fun throwUnknownStreamTypeException(streamType: StreamType): Nothing {
  throw IllegalStateException("Unknown stream type: $streamType")
}
