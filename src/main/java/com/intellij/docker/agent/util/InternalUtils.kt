/*
 * Agent helpers: waiting for a matching container, building exec commands, appending URI query
 * parameters and converting image ids to and from the "sha256:" form.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import java.io.File
import java.net.URI
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

// Polls the agent's containers, waiting 250 ms between attempts, until one matches the filter.
suspend fun DockerAgent.waitForContainer(filter: (DockerAgentContainer) -> Boolean): DockerAgentContainer =
  flow {
    while (true) {
      // If listing fails, getOrThrow raises out of the flow, so the wait ends with that exception.
      val containers = obtainContainers().getOrThrow()
      val devcontainer = containers.firstOrNull(filter)
      if (devcontainer != null) {
        // first() cancels the flow after this emission, and that cancellation is what stops the
        // endless loop.
        emit(devcontainer)
      }
      else {
        delay(250)
      }
    }
  }.first()

fun String?.nullize(): String? = if (this.isNullOrBlank()) null else this

@Suppress("BlockingMethodInNonBlockingContext")
fun DockerAgentContainer.createExecCmd(withStdIn: Boolean,
                                       user: String? = null,
                                       command: Array<out String>,
                                       workingDir: String? = null,
                                       environment: List<String> = emptyList()): String =
  agent.dockerClient.execCreateCmd(containerId).use {
    // Stdin and TTY are enabled together. User, working directory and environment are set only
    // when given, and exec() returns the id of the new exec instance.
    with(it) {
      withAttachStdout(true)
        .withAttachStderr(true)
        .withAttachStdin(withStdIn)
        .withTty(withStdIn)
        .withCmd(*command)
      user?.let(::withUser)
      workingDir?.let(::withWorkingDir)
      if (environment.isNotEmpty()) withEnv(environment)
      exec().id
    }
  }


fun URI.addQueryParameter(name: String, value: String): URI {
  // Query "a=1" with b and 2 gives "a=1&b=2". A null query gives "b=2".
  val newQuery = listOfNotNull(query, "$name=$value").joinToString("&") { it }
  return URI(scheme, userInfo, host, port, path, newQuery, fragment)
}

/**
 * Both conversions leave a string that is already in the target form unchanged.
 */
fun String.trimShaPrefix() = if (this.startsWith("sha256:")) this.substring("sha256:".length) else this
fun String.normalizeImageId() = if (!this.startsWith("sha256:")) "sha256:$this" else this
