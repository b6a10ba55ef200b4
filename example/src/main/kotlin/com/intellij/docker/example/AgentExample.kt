package com.intellij.docker.example

import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.util.DockerUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * `agent`: connects the Docker agent to the engine at DOCKER_HOST and prints the engine's version,
 * its containers and its images.
 */
@OptIn(DelicateCoroutinesApi::class)
fun agentExample() = runBlocking {
  val agent = connectAgent()
  try {
    // Each listing is unwrapped with getOrThrow, so a failed one ends the example here, after
    // which the agent still disconnects.
    printEngine(agent, dockerHost)
  }
  finally {
    // Disconnecting in finally releases the agent even when a query throws.
    agent.disconnect()
  }
}

/** Prints the engine's version, its containers and its images, as [agent] connected at [where] sees them. */
internal suspend fun printEngine(agent: DockerAgentImpl, where: String) {
  val version = agent.dockerClient.versionCmd().exec()
  println("engine $where: Docker ${version.version}, API ${version.apiVersion}")
  val containers = agent.obtainContainers().getOrThrow()
  println("containers (${containers.size}):")
  containers.forEach { println("  ${DockerUtil.shortedId(it.containerId)}  ${it.presentableName}  ${it.getImageName()}  ${it.getContainerState()}") }
  val images = agent.obtainImages().getOrThrow()
  println("images (${images.size}):")
  images.forEach { println("  ${DockerUtil.shortedId(it.imageId).removePrefix("sha256:")}  ${it.imageRepoTags.joinToString(", ")}") }
}

/**
 * When DOCKER_HOST is unset, the engine's default local socket is used.
 */
internal val dockerHost: String = System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock"

/** The host's part: a Docker agent connected to the engine at DOCKER_HOST, in [scope]. */
internal suspend fun connectAgent(scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)): DockerAgentImpl {
  // With a SupervisorJob, one failing child coroutine does not cancel the scope's other children.
  val agent = DockerAgentImpl(scope)
  // The host hands the agent its docker CLI and the credential helpers of the user's docker config.
  val cliFacade = LocalDockerCliFacade()
  // For each docker config path, the agent gets an auth provider built on the same CLI facade that
  // it was handed.
  agent.connect(DockerAgentConfig(dockerHost), cliFacade) { configPath -> DockerAuthProvider.Default(cliFacade, configPath) }
  return agent
}
