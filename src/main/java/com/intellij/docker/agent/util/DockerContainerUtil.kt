/*
 * Copies one local file into a Docker container as a single-entry tar stream, and finds numeric
 * UID and GID for the tar entries by running `id` inside the container. The copy takes an
 * ownership strategy, which safeGetOwnershipStrategy can supply, and falls back to KeepLocal when
 * the lookup fails.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import kotlinx.coroutines.coroutineScope
import org.apache.commons.io.FilenameUtils
import org.slf4j.LoggerFactory
import java.nio.file.Path

suspend fun DockerAgentContainer.copyRegularFileToContainer(
  file: Path,
  targetPath: String,
  ownershipStrategy: TarArchiveEntriesOwnershipStrategy
) {
  // The target path is split into a directory and an entry name; for example "/opt/app/run.sh"
  // gives "/opt/app/" and "run.sh".
  val targetBasename = FilenameUtils.getFullPath(targetPath)
  val targetFilename = FilenameUtils.getName(targetPath)

  return coroutineScope {
    // The tar entry takes the target's file name and is extracted into the target directory; `use`
    // closes the stream after the copy.
    file.asTarInputStream(this, targetFilename!!, ownershipStrategy).use { stream ->
      copyTarArchiveToContainer(stream, targetBasename!!)
    }
  }
}

suspend fun DockerAgentContainer.safeGetOwnershipStrategy(user: String?): TarArchiveEntriesOwnershipStrategy {
  return try {
    // Both lookups run as `user`, and any exception from either one leads to the KeepLocal
    // fallback below.
    val uid = id(IdOption.USER, user)
    val gid = id(IdOption.GROUP, user)
    TarArchiveEntriesOwnershipStrategy.Explicit(
      uidNum = uid,
      gidNum = gid,
    )
  }
  catch (ex: Exception) {
    LoggerHolder.logger.warn("Failed determine UID:GID for the container", ex)
    return TarArchiveEntriesOwnershipStrategy.KeepLocal
  }
}

private suspend fun DockerAgentContainer.id(option: IdOption, user: String? = null): Long {
  val command: Array<out String> = arrayOf("id", option.cliValue)
  // The joined command text, such as "id -u", is used only in error and warning messages.
  return execCommand(*command, user = user).await().getLastNonBlankLineAsLong(command.joinToString(" "))
}

private fun ProcessResult.getLastNonBlankLineAsLong(executedCommand: String): Long {
  if (exitCode != 0) {
    throw RuntimeException("Command '$executedCommand' returned non-zero exit code: $exitCode")
  }
  // Blank lines are dropped and extra lines only trigger a warning; for example ["", "1000", ""]
  // parses to 1000.
  val filteredStdOut = stdOut.filterNot { it.isBlank() }
  when (filteredStdOut.size) {
    0 -> throw RuntimeException("Command '$executedCommand' produced blank stdout: $this")
    1 -> {
    }
    else -> {
      LoggerHolder.logger.warn("Command '$executedCommand' produced more than one line in stdout: ${filteredStdOut.joinToString("\n")}")
    }
  }
  val lastNonBlankLine = filteredStdOut.last()
  return lastNonBlankLine.toLongOrNull()
         ?: throw NumberFormatException("Command '$executedCommand' produced non-numeric output: '${lastNonBlankLine}'")
}

/** The option of `id` that prints the numeric user or group id. */
private enum class IdOption(val cliValue: String) { USER("-u"), GROUP("-g") }

private object LoggerHolder {
  val logger = LoggerFactory.getLogger(DockerAgentContainer::class.java)
}
