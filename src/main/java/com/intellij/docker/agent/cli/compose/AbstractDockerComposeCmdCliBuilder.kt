/*
 * Fluent, self-typed builder that gathers the common Docker Compose invocation settings:
 * connection variables, user environment, project name, compose files and env files. Each `with…`
 * call mutates this instance and returns `thisBuilder`, so chains keep the concrete subclass type.
 * A subclass implements `build()`, calls `buildCommandLineBeginning` to get a `CommandLineData`
 * that already holds the working directory, the global `--env-file`/`-f`/`-p` options and the
 * environment, and then appends its own subcommand arguments. Setters must run before `build()`,
 * because the state is only read there.
 */
package com.intellij.docker.agent.cli.compose

import com.intellij.docker.agent.eel.toBuildEnvPath
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.defaultDockerComposePtyOptions
import com.intellij.docker.agent.util.nullize
import org.slf4j.LoggerFactory
import java.nio.file.Path

/**
 * The recursive bound on `T` lets the inherited setters return the subclass type without casts.
 */
abstract class AbstractDockerComposeCmdCliBuilder<T : AbstractDockerComposeCmdCliBuilder<T>> {
  companion object {
    @JvmStatic
    protected val DEFAULT_TIMEOUT_SECONDS: Int = 10
    private const val DOCKER_HOST_ENV_VAR = "DOCKER_HOST"
    private const val DOCKER_TLS_VERIFY_ENV_VAR = "DOCKER_TLS_VERIFY"
    private const val DOCKER_CERT_PATH_ENV_VAR = "DOCKER_CERT_PATH"
    private const val COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR = "COMPOSE_CONVERT_WINDOWS_PATHS"
    private val LOG = LoggerFactory.getLogger(AbstractDockerComposeCmdCliBuilder::class.java)
  }

  private var dockerHost: String? = null
  private var dockerTlsVerify: String? = null
  private var dockerCertPath: String? = null

  private var composeConvertWindowsPaths: Boolean = false
  private var environment: MutableMap<String, String>? = null
  private var projectName: String? = null

  private var paths: List<Path>? = null
  private var envPaths: List<String>? = null

  protected var subcommandOptions: List<String>? = null
    private set

  /**
   * Subclasses return `this`; every setter applies its change to this object and hands it back.
   */
  protected abstract val thisBuilder: T

  public fun withDockerHost(dockerHost: String): T {
    return thisBuilder.apply {
      this.dockerHost = dockerHost
    }
  }

  public fun withDockerTlsVerify(dockerTlsVerify: String): T {
    return thisBuilder.apply {
      this.dockerTlsVerify = dockerTlsVerify
    }
  }

  public fun withDockerCertPath(dockerCertPath: String): T {
    return thisBuilder.apply {
      this.dockerCertPath = dockerCertPath
    }
  }

  public fun withComposeConvertWindowsPaths(composeConvertWindowsPaths: Boolean): T {
    return thisBuilder.apply {
      this.composeConvertWindowsPaths = composeConvertWindowsPaths
    }
  }

  /**
   * On the first call the given map is copied, or an empty `LinkedHashMap` is used when it is
   * null. Later calls merge with `putAll`, so repeated keys take the newest value and a null
   * argument changes nothing.
   */
  public fun withEnvironment(envs: Map<String, String>?): T {
    return thisBuilder.apply {
      if (environment == null) {
        environment = if (envs != null) envs.toMutableMap() else LinkedHashMap()
      }
      else if (envs != null) {
        environment!!.putAll(envs)
      }
    }
  }

  public fun withEnvironment(key: String, value: String): T {
    return thisBuilder.apply {
      if (environment == null) {
        environment = LinkedHashMap()
      }

      environment!!.put(key, value)
    }
  }

  /**
   * The list is copied, so later changes to the caller's list are not seen. The first entry also
   * decides the working directory.
   */
  public fun withFiles(paths: List<Path>): T {
    return thisBuilder.apply {
      this.paths = paths.toList()
    }
  }

  public fun withProjectName(projectName: String?): T {
    return thisBuilder.apply {
      this.projectName = projectName.nullize()
    }
  }

  public fun withEnvFiles(paths: List<String>): T {
    return thisBuilder.apply {
      this.envPaths = paths
    }
  }

  public fun withSubcommandOptions(options: List<String>?): T {
    return thisBuilder.apply {
      this.subcommandOptions = options?.toList()
    }
  }

  /**
   * For paths `[/a/b/compose.yml, /c/x.yml]` this gives `/a/b`. It is null when no files were set
   * or the first path has no parent.
   */
  private fun getWorkDirPath(): Path? {
    return paths?.firstOrNull()?.parent
  }

  public abstract suspend fun build(): CommandLineData

  protected suspend fun buildCommandLineBeginning(
    isDockerForWinFixRequired: Boolean = false,
    ptyOptions: DockerComposeLocalPtyOptions? = defaultDockerComposePtyOptions(),
  ): CommandLineData {
    val commandLineBuilder = CommandLineData()

    val workDirPath = getWorkDirPath()
    commandLineBuilder.withWorkDirectory(workDirPath?.toString())

    commandLineBuilder.withPtyOptions(ptyOptions)

    // `--env-file` options are emitted before `-f` options. Entries that `nullize` turns into null
    // are skipped.
    envPaths?.forEach {
      it.nullize()?.let {
        commandLineBuilder.addParameters("--env-file", Path.of(it).toBuildEnvPath())
      }
    }

    paths?.forEach {
      commandLineBuilder.addParameters("-f", it.toBuildEnvPath())
    }

    projectName?.let {
      commandLineBuilder.addParameters("-p", it)
    }

    // When the fix applies, all three connection variables are left unset, not just `DOCKER_HOST`.
    if (isDockerForWinFixRequired && isDockerForWin()) {
      LOG.debug("Skip setting $DOCKER_HOST_ENV_VAR=$dockerHost environment variable due to \"OSError: [Errno 9] Bad file descriptor\" error in `docker-compose up` command")
    }
    else {
      dockerHost?.let {
        commandLineBuilder.withEnvironment(DOCKER_HOST_ENV_VAR, it)
      }

      dockerTlsVerify?.let {
        commandLineBuilder.withEnvironment(DOCKER_TLS_VERIFY_ENV_VAR, it)
      }

      dockerCertPath?.let {
        commandLineBuilder.withEnvironment(DOCKER_CERT_PATH_ENV_VAR, it)
      }
    }
    if (composeConvertWindowsPaths) {
      commandLineBuilder.withEnvironment(COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR, "1")
    }

    // User-supplied `DOCKER_HOST`, `DOCKER_TLS_VERIFY` and `DOCKER_CERT_PATH` are always dropped,
    // so only the dedicated setters can supply them. `COMPOSE_CONVERT_WINDOWS_PATHS` is not
    // filtered and passes through.
    val filteredEnvironment = environment?.filterKeys { key -> key !in setOf(DOCKER_HOST_ENV_VAR, DOCKER_TLS_VERIFY_ENV_VAR, DOCKER_CERT_PATH_ENV_VAR) }

    val composeConvertWindowsPathsValue = filteredEnvironment?.get(COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR)
    if (composeConvertWindowsPathsValue != null) {
      LOG.debug("Using COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR=$composeConvertWindowsPathsValue passed from user environment variables")
    }

    // The parent environment type is switched to NONE only when at least one user variable
    // survives filtering.
    if (filteredEnvironment?.isNotEmpty() == true) {
      commandLineBuilder.withEnvironment(filteredEnvironment)
      commandLineBuilder.withParentEnvironmentType(CommandLineData.ParentEnvironmentType.NONE)
    }

    return commandLineBuilder
  }

  /**
   * Detects Docker for Windows exposed on localhost:2375 without TLS, where passing DOCKER_HOST
   * breaks `docker-compose up` (`OSError: [Errno 9] Bad file descriptor`).
   */
  private fun isDockerForWin(): Boolean {
    if (Platform.isWindows()) {
      val host = dockerHost?.trim()
      if (host?.endsWith("localhost:2375") == true || host?.endsWith("127.0.0.1:2375") == true) {
        // no TLS configured
        if (dockerTlsVerify == null && dockerCertPath == null) {
          return true
        }
      }
    }
    return false
  }
}
