package com.intellij.docker.agent.util

/**
 * A command line to run: the parameters after the executable, the working directory, the
 * environment and whether the parent environment is passed on, and the terminal size to run it in.
 */
class CommandLineData {
  /**
   * With the default CONSOLE, the parent environment is passed on unless NONE is set.
   */
  enum class ParentEnvironmentType { NONE, CONSOLE }

  /**
   * The list is exposed as mutable, so callers can edit it directly as well as through
   * addParameter.
   */
  val parameters: MutableList<String> = mutableListOf()
  /**
   * Insertion order is kept. A key set twice keeps its last value, including through putAll.
   */
  val environment: MutableMap<String, String> = linkedMapOf()
  var workDirectory: String? = null
    /**
     * Setters are private, so these change only through the with* methods, which return this for
     * chaining.
     */
    private set
  var ptyOptions: DockerComposeLocalPtyOptions? = null
    private set
  var parentEnvironmentType: ParentEnvironmentType = ParentEnvironmentType.CONSOLE
    private set

  fun withWorkDirectory(workDirectory: String?) = apply { this.workDirectory = workDirectory }

  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?) = apply { this.ptyOptions = ptyOptions }

  fun withEnvironment(key: String, value: String) = apply { environment[key] = value }

  fun withEnvironment(environment: Map<String, String>) = apply { this.environment.putAll(environment) }

  fun withParentEnvironmentType(type: ParentEnvironmentType) = apply { parentEnvironmentType = type }

  fun addParameter(parameter: String) = apply { parameters.add(parameter) }

  fun addParameters(vararg parameters: String) = apply { this.parameters.addAll(parameters) }

  fun addParameters(parameters: List<String>) = apply { this.parameters.addAll(parameters) }
}

/** The size of the pseudo-terminal that a compose command runs in. */
data class DockerComposeLocalPtyOptions(val columns: Int, val rows: Int)

/** Compose commands run in a terminal of 80 columns and 24 rows unless told otherwise. */
fun defaultDockerComposePtyOptions(): DockerComposeLocalPtyOptions? = DockerComposeLocalPtyOptions(80, 24)
