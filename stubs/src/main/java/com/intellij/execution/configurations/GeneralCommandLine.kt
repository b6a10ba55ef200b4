// Stand-in for the IDE's GeneralCommandLine (com.intellij.execution.configurations.GeneralCommandLine): an
// executable with its parameters, working folder and extra environment, started through the JDK's ProcessBuilder
// with this process's environment plus the extra one, and its input from a file when one is given.
package com.intellij.execution.configurations

import java.io.File

open class GeneralCommandLine(command: List<String>) {
  constructor(vararg command: String) : this(command.toList())

  var exePath: String = command.firstOrNull().orEmpty()
  val parametersList: MutableList<String> = command.drop(1).toMutableList()
  val environment: MutableMap<String, String> = LinkedHashMap()
  var workDirectory: File? = null
  var inputFile: File? = null

  fun withEnvironment(environment: Map<String, String>): GeneralCommandLine = apply { this.environment.putAll(environment) }

  fun withWorkDirectory(path: String?): GeneralCommandLine = apply { workDirectory = path?.let(::File) }

  fun withInput(file: File?): GeneralCommandLine = apply { inputFile = file }

  fun getCommandLineList(): List<String> = listOf(exePath) + parametersList

  /** The command as one line, each argument with spaces or quotes in double quotes. */
  val commandLineString: String
    get() = getCommandLineList().joinToString(" ") {
      if (it.isEmpty() || it.any { c -> c.isWhitespace() || c == '"' }) "\"" + it.replace("\"", "\\\"") + "\"" else it
    }

  fun createProcess(): Process {
    val builder = ProcessBuilder(getCommandLineList())
    builder.environment().putAll(environment)
    workDirectory?.let { builder.directory(it) }
    inputFile?.let { builder.redirectInput(it) }
    // Failures from start() leave as IOException here; the platform throws ExecutionException
    // instead.
    return builder.start()
  }

  override fun toString(): String = commandLineString
}
