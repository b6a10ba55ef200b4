package com.intellij.docker.example

import com.intellij.docker.agent.cli.LocalDockerCliFacade
import kotlinx.coroutines.runBlocking

/**
 * `docker-cli`: through the project's CLI layer (this machine's docker CLI, the engine at
 * DOCKER_HOST) prints the engine version and the docker contexts.
 */
fun dockerCli(args: List<String>) = runBlocking {
  val docker = LocalDockerCliFacade().docker()
  println("engine version: ${docker.version()}")
  docker.contextsLs().forEach { println("context ${it.Name}${if (it.Current) " (current)" else ""}: ${it.DockerEndpoint}") }
}
