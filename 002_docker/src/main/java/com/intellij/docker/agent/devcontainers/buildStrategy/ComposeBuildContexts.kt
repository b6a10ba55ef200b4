package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.util.composeConfig
import java.nio.file.Path

/** The build contexts of the services of these compose files, as `docker compose config` gives them (absolute). */
suspend fun computeComposeContexts(docker: DockerCli, composeFiles: List<Path>): List<String> =
  docker.composeConfig(composeFiles.map { it.toString() }).services.values.mapNotNull { it.build?.context }.distinct()

/** The env files the services of these compose files read, absolute. */
suspend fun computeComposeEnvFiles(docker: DockerCli, composeFiles: List<Path>): List<String> {
  val fileArgs = composeFiles.flatMap { listOf("-f", it.toString()) }.toTypedArray()
  // Without normalizing, `config` keeps each service's env_file list instead of merging it into environment.
  val config = docker.run("compose", *fileArgs, "config", "--no-normalize") { it.joinToString("\n") }
  return DockerComposeDeserializer.mapper.readTree(config).path("services")
    .flatMap { it.path("env_file") }
    .map { it.path("path").textValue() ?: it.asText() }
    .distinct()
}
