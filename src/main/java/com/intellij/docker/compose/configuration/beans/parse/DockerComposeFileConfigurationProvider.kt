/*
 * Lists the service names of compose files by running `docker compose config --services` against
 * the server's engine. A nonzero exit throws `IOException` with the trimmed stderr. One stateless
 * shared instance serves all callers.
 */
package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessHandler
import java.io.IOException

/** Reads compose files through `docker compose config`. */
class DockerComposeFileConfigurationProvider private constructor() {
  /** The services the files define. */
  @Throws(IOException::class)
  fun getServices(configuration: DockerCloudConfiguration, files: List<String>): Collection<String> {
    // Each file becomes a `-f` pair in the given order, e.g. [a.yml, b.yml] gives `docker compose
    // -f a.yml -f b.yml config --services`.
    val commandLine = GeneralCommandLine(listOf(configuration.dockerExePath ?: "docker", "compose") + files.flatMap { listOf("-f", it) } +
                                         listOf("config", "--services"))
      .withEnvironment(mapOf("DOCKER_HOST" to configuration.apiUrl))
    val output = CapturingProcessRunner(ProcessHandler(commandLine.createProcess())).runProcess()
    if (output.exitCode != 0) throw IOException(output.stderr.trim())
    // Blank lines are skipped, so the trailing newline yields no empty name.
    return output.stdout.lines().filter { it.isNotBlank() }
  }

  companion object {
    /**
     * The provider holds no state, so one instance is enough.
     */
    private val instance = DockerComposeFileConfigurationProvider()

    @JvmStatic
    fun getInstance(): DockerComposeFileConfigurationProvider = instance
  }
}
