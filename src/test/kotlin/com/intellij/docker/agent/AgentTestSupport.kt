package com.intellij.docker.agent

import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.impl.DockerAgentImpl
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/** The label of what the tests make on the engine; [removeTestObjects] removes it all. */
const val TEST_LABEL = "com.intellij.docker.agent.image-test"
/**
 * This is the local registry. Digests under "$REGISTRY/agent-test" are removed along with the
 * images.
 */
const val REGISTRY = "127.0.0.1:5000"

val testCli = LocalDockerCliFacade()

/** An agent on the engine at DOCKER_HOST (scripts/engine.sh starts it), with credentials from [auth]. */
@OptIn(DelicateCoroutinesApi::class)
fun connectTestAgent(auth: DockerAuthProvider.Creator = DockerAuthProvider.Creator { DockerAuthProvider.Default(testCli, it) }) = runBlocking {
  // SupervisorJob keeps one failed child from cancelling the agent's whole scope.
  DockerAgentImpl(CoroutineScope(SupervisorJob() + Dispatchers.Default)).also {
    // An unset or blank DOCKER_HOST falls back to the default unix socket.
    it.connect(DockerAgentConfig(System.getenv("DOCKER_HOST").takeUnless { it.isNullOrBlank() } ?: "unix:///var/run/docker.sock"), testCli, auth)
  }
}

fun DockerAgentImpl.removeTestObjects(vararg imageTags: String) {
  dockerClient.listContainersCmd().withShowAll(true).withLabelFilter(listOf(TEST_LABEL)).exec().forEach {
    dockerClient.removeContainerCmd(it.id).withForce(true).exec()
  }
  // Pushed and pulled images keep a digest reference to the registry besides their tags.
  val digests = dockerClient.listImagesCmd().exec().flatMap { it.repoDigests.orEmpty().filter { d -> d.startsWith("$REGISTRY/agent-test") } }
  (dockerClient.listImagesCmd().withLabelFilter(TEST_LABEL).exec().map { it.id } + imageTags + digests).forEach {
    // An image may already be gone after removing another of its references, and the removal goes
    // on regardless.
    runCatching { dockerClient.removeImageCmd(it).withForce(true).exec() }
  }
  // The agent is disconnected, so it cannot be used after this call.
  disconnect()
}

/** The tags of [repository] in the local registry. */
fun registryTags(repository: String): String = URI("http://$REGISTRY/v2/$repository/tags/list").toURL().readText()
