package com.intellij.docker.example

import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.compose.cli.DockerComposeUpCliBuilder
import com.intellij.docker.agent.util.composeConfig
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/**
 * `docker-cli`: through the project's CLI layer (this machine's docker CLI, the engine at
 * DOCKER_HOST) prints the engine version and the docker contexts.
 * `docker-cli run-options <docker run options…>`: checks the options and prints them normalized.
 * `docker-cli compose <compose file…>`: prints the services that `docker compose config` reads and
 * the command line that would start them.
 */
fun dockerCli(args: List<String>) = runBlocking {
  // Every branch gets the docker CLI first, before the sub-command is looked at.
  val docker = LocalDockerCliFacade().docker()
  when (args.firstOrNull()) {
    "run-options" -> println(DockerRunCliValidator().tryValidateCliOptions(args.drop(1).toTypedArray()))
    "compose" -> {
      // The files are made absolute once, so `compose config` and the printed `up` line name the
      // same files.
      val files = args.drop(1).map { Path.of(it).toAbsolutePath() }
      // A service without an image prints its build section instead, and null when it has neither.
      docker.composeConfig(files.map { it.toString() }).services.forEach { (name, service) -> println("service $name: ${service.image ?: service.build}") }
      // Only the parameters are joined, so the printed line starts with "docker compose" written
      // out here.
      println("docker compose " + DockerComposeUpCliBuilder().withFiles(files).withDetached().build().parameters.joinToString(" "))
    }
    else -> {
      println("engine version: ${docker.version()}")
      // Only the context whose Current flag is set gets the "(current)" mark.
      docker.contextsLs().forEach { println("context ${it.Name}${if (it.Current) " (current)" else ""}: ${it.DockerEndpoint}") }
    }
  }
}
