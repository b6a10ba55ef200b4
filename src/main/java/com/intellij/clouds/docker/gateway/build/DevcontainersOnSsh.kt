/*
 * Gives a helper JVM what it needs: a parsed Java version, console output and log forwarding, and
 * the jar classpath of the devcontainers CLI module. The classpath comes from the runtime module
 * repository when one exists, and otherwise from the jar of each class the module lists. Process
 * output is read on two IO coroutines and echoed line by line into a TTY sink. CLI log records are
 * prefixed and sent to the IntelliJ logger at the matching level.
 */
package com.intellij.clouds.docker.gateway.build

import com.intellij.clouds.docker.devcontainers.cli.classpath.DevcontainersCliModule
import com.intellij.clouds.docker.devcontainers.cli.logging.LogRecord
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.bootstrap.RuntimeModuleIntrospection
import com.intellij.platform.runtime.repository.RuntimeModuleId
import com.intellij.util.PathUtil
import com.intellij.util.lang.JavaVersion
import java.nio.file.Path
import kotlin.io.lineSequence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs the devcontainers CLI in a separate JVM on an SSH host; its name keys this file's logger. */
class DevcontainersOnSsh

/**
 * Tries stdout first, then stderr, and returns the first text that parses. For example, if stdout
 * fails to parse and stderr parses, the stderr version is returned; null only when both throw.
 */
internal fun tryParseJavaVersion(stdout: String, stderr: String): JavaVersion? {
  for (it in listOf(stdout, stderr)) {
    return try {
      JavaVersion.parse(it)
    }
    catch (e: IllegalArgumentException) {
      continue
    }
  }
  return null
}

/**
 * Both streams are drained at the same time, so neither pipe can fill and stall the process. The
 * function returns at once, and the readers run as children of the receiver scope.
 */
private fun CoroutineScope.pipeProcessOutput(
  process: Process,
  pipe: TtySink,
  onStdoutLine: (String) -> Unit,
  onStderrLine: (String) -> Unit,
) {
  launch(Dispatchers.IO) {
    // Each line goes to the callback before it is printed: stdout lines in blue, stderr lines in
    // red.
    process.inputReader().lineSequence().forEach { line ->
      onStdoutLine(line)
      pipe.coloredTtyPrintln(line, TtySink.Colors.BLUE)
    }
  }
  launch(Dispatchers.IO) {
    process.errorReader().lineSequence().forEach { line ->
      onStderrLine(line)
      pipe.coloredTtyPrintln(line, TtySink.Colors.RED)
    }
  }
}

/**
 * Never returns null: a missing pipe becomes the no-op TtySink.NULL.
 */
internal fun DockerTerminalPipe.WithTty?.asTtySinkOrNull(): TtySink = this?.asTtySink() ?: TtySink.NULL

private fun Logger.log(logRecord: LogRecord) {
  val message = buildString {
    append("[devcontainers-cli]: ")
    append(logRecord.message)
    // A stack trace, when present, follows the message on its own line.
    logRecord.stackTrace?.let { append("""${'\n'}$it""") }
  }
  when (logRecord.level) {
    LogRecord.Level.ERROR -> error(message)
    LogRecord.Level.WARN -> warn(message)
    LogRecord.Level.INFO -> info(message)
    LogRecord.Level.DEBUG -> debug(message)
    LogRecord.Level.TRACE -> trace(message)
  }
}

/**
 * Recomputed on every read, with no caching.
 */
internal val devcontainersCliModuleClasspath: List<Path> get() {
  return getDevcontainersCliModuleClasspathUsingIntrospection()
         ?: getDevcontainersCliModuleClasspathUsingListOfClasses()
}

fun getDevcontainersCliModuleClasspathUsingIntrospection(): List<Path>? {
  val moduleRepository = RuntimeModuleIntrospection.moduleRepository
  // A null repository makes the caller fall back to listing jars per class.
  if (moduleRepository == null) {
    // Most probably IDE is running in dev mode
    val instance = Logger.getInstance(DevcontainersOnSsh::class.java)
    instance.info("RuntimeModuleRepository is not available, IDE is probably running in dev mode")
    return null
  }
  val module = moduleRepository.getModule(RuntimeModuleId.raw("intellij.clouds.docker.devcontainers.cli"))

  return module.moduleClasspath
}

fun getDevcontainersCliModuleClasspathUsingListOfClasses(): List<Path> {
  // Yields one path per class, so classes that share a jar give repeated entries.
  return DevcontainersCliModule.getDevcontainersCliModuleClasses().map {
    Path.of(PathUtil.getJarPathForClass(it))
  }
}
