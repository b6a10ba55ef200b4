package com.intellij.docker.example

import com.intellij.docker.agent.DockerSocketToTcpForwarder
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.agent.loadDockerConnectionDefaults
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.registry.model.dockerV2Registry
import com.intellij.docker.agent.util.HttpRequestExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * `registry [address [user password]]`: the default Docker connection and the docker CLI's
 * environment for it; the engine's version through the socket-to-TCP forwarder; then the
 * namespaces, repositories and tags of the V2 registry at the address (default: the local one).
 */
fun registryExample(args: List<String>) = runBlocking {
  // defaults may be null, in which case both values print as null.
  val defaults = loadDockerConnectionDefaults()
  println("default connection: $defaults, docker CLI environment: ${defaults?.createEnvVars()}")

  // The forwarder runs in an IO scope under a SupervisorJob and starts each command it is given as
  // a process. use closes it after the version query.
  DockerSocketToTcpForwarder(CoroutineScope(SupervisorJob() + Dispatchers.IO)) { command -> ProcessBuilder(command).start() }.use { forwarder ->
    val docker = ProcessBuilder("docker", "version", "--format", "{{.Server.Version}}").apply {
      // These variables point the docker CLI at the forwarder's endpoint instead of its default.
      environment().putAll(forwarder.connectionInfo.createEnvVars())
    }.start()
    println("engine through ${forwarder.connectionInfo.apiUrl}: Docker ${docker.inputStream.bufferedReader().readText().trim()}")
  }

  val address = args.getOrElse(0) { "http://127.0.0.1:5000" }
  // A missing user or password becomes an empty string.
  val userdata = DockerRegistry.Userdata(args.getOrElse(1) { "" }, args.getOrElse(2) { "" })
  val registry = dockerV2Registry(address, HttpRequestExecutor(), userdata)
  // Credentials are checked before any namespace is listed.
  registry.checkCredentials(userdata)
  println("registry ${registry.label}:")
  for (namespace in registry.getNamespaces()) {
    for (repository in namespace.getRepositories()) {
      println("  ${namespace.label}/${repository.name}: ${repository.getTags().joinToString(", ") { it.name }}")
    }
  }
}
