package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessHandler
import java.net.URI

object DockerNetworkUtil {
  /**
   * The address at which the server's containers reach the machine the engine runs on: the host of a remote engine's
   * address, else the gateway of the engine's default bridge network.
   */
  @JvmStatic
  fun getHostAddress(config: DockerCloudConfiguration): String {
    val host = runCatching { URI(config.apiUrl).host }.getOrNull()
    // Only these two spellings count as local; any other host is returned as the answer.
    if (host != null && host != "localhost" && host != "127.0.0.1") return host
    val commandLine = GeneralCommandLine(config.dockerExePath ?: "docker", "network", "inspect", "bridge", "--format",
                                         "{{range .IPAM.Config}}{{.Gateway}}{{end}}")
      .withEnvironment(mapOf("DOCKER_HOST" to config.apiUrl))
    // Blocks until the CLI exits. Empty output, meaning no gateway, falls back to "localhost".
    return CapturingProcessRunner(ProcessHandler(commandLine.createProcess())).runProcess().stdout.trim().ifEmpty { "localhost" }
  }
}
