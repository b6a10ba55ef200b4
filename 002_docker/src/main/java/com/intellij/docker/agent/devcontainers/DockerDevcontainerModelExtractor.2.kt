package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.getMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.util.nullize
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DevcontainerJsonModel.normalizeRunArgs(extractFile: suspend (String) -> Path?): DevcontainerJsonModel =
  runArgs?.nullize().let { runArgs ->
    if (runArgs == null) {
      // A null or empty runArgs leaves the model itself unchanged.
      this
    }
    else {
      copy(
        runArgs = runArgs.foldIndexed(mutableListOf<String>()) { idx, acc, arg ->
          // The value following --env-file is replaced by the extracted file path, if any
          if (idx - 1 >= 0 && runArgs[idx - 1] == "--env-file") {
            acc.add(extractFile(arg)?.toString() ?: arg)
          }
          else {
            acc.add(arg)
          }
          acc
        }
      )
    }
  }


internal suspend fun Cli.git(command: String, workingDir: Path, envs: Map<String, String>): Int {
  val printer = coroutineContext.getMessagesPrinter()
  printer?.printInfo("$exePath $command")
  return withContext(Dispatchers.IO) {
    execAsync(
      args = command.split(" "),
      envs = envs,
      handleOutput = { message: String ->
        printer?.asPipe()?.print(message)
      },
      handleError = { message: String ->
        printer?.asPipe()?.print(message)
      },
      workDirectory = workingDir.toString(),
      resultProducer = { it }
    ).await().also { r ->
      if (r != 0) {
        // Any non-zero exit code is raised as an exception, so callers only ever get 0 back.
        throw RuntimeException(DockerAgentBundle.message("DockerDevcontainerModelExtractor.process.failed.with.non.zero.exit.code", r))
      }
    }
  }
}
