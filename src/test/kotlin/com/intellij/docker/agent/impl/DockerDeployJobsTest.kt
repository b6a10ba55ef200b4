/*
 * Drives deployments through the agent against a live engine and the registry at REGISTRY, then
 * checks the engine's state with the raw docker-java client. One instance serves all tests, so
 * agent, client and tag are shared, and cleanUp runs once after every test to remove the pushed
 * tag and the built image. Containers come from container(), which always adds TEST_LABEL and a
 * sleep command so they keep running. deploy() wraps createDeployment and asserts the created
 * container is running before it returns the id. Recorder collects the TTY output a deployment
 * writes while running in its coroutine context.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentDeploymentConfig.PullImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.REGISTRY
import com.intellij.docker.agent.TEST_LABEL
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.removeTestObjects
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.withTemporaryContainer
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/** Deployments and helper containers through the agent, on the engine and the local registry. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DockerDeployJobsTest {
  private val agent = connectTestAgent()
  private val client = agent.dockerClient
  /**
   * The registry-qualified tag that the first test pushes, removes locally and pulls back; with
   * the -missing suffix it names an image that exists nowhere.
   */
  private val tag = "$REGISTRY/agent-test-a10:1"

  @AfterAll
  fun cleanUp() = agent.removeTestObjects(tag, "agent-test-a10-built:1")

  /**
   * showAll makes a stopped container count too, so a non-empty result for the id filter means the
   * container has not been removed.
   */
  private fun exists(id: String) = client.listContainersCmd().withShowAll(true).withIdFilter(listOf(id)).exec().isNotEmpty()

  /**
   * The default options give every container the same name, which is how consecutive deploys find
   * and replace the previous one; passing an empty block drops the name, so only labels can match.
   * Extra label pairs are spread after TEST_LABEL, so a caller's pair with the same key wins.
   */
  private fun container(vararg labels: Pair<String, String>, options: CreateContainerCmd.() -> Unit = { withName("agent-test-a10") }) =
    DockerDeploymentConfig.ForContainer { withCmd("sleep", "300"); withLabels(mapOf(TEST_LABEL to "1", *labels)); options() }

  private suspend fun deploy(config: DockerAgentDeploymentConfig): String {
    // The identity lambda passes the created deployment through unchanged; the !! fails the test
    // when the config had no container to create.
    val id = agent.createDeployment(config) { it }.deploy().createdAgentContainer!!.containerId
    assertTrue(client.inspectContainerCmd(id).exec().state.running!!)
    return id
  }

  /** A printer of a TTY pipe, as the host puts in the deployment's context; [text] ends it and reads what it was given. */
  private class Recorder : DockerTerminalPipe.WithTty(CoroutineScope(Dispatchers.Default)) {
    /**
     * Closing first ends the pipe, so readAllBytes returns everything written instead of waiting
     * for more output.
     */
    fun text() = close().let { terminalOutput.readAllBytes().decodeToString() }
  }

  @Test
  fun `deploys an image by the pull policy, replacing the previous container by name or by run-configuration label`() = runBlocking<Unit> {
    val busybox = agent.findImageByIdOrTag("busybox:latest").getOrThrow()!!
    // Pushing and then removing the local tag leaves the registry as the only source, so the next
    // deploy has to pull.
    busybox.pushImage(DockerRepoTag.fromString(tag).toAgentRepositoryConfig()) {}.waitForCompletion()
    client.removeImageCmd(tag).exec()
    // Without a container to run, the image is only made ready: pulled as it is missing here.
    val imageOnly = agent.createDeployment(DockerDeploymentConfig.FromTag(tag)) { it }.deploy()
    // A FromTag config without runConfig yields the image id and a null container, and the pair
    // checks both in one assertion.
    assertEquals(busybox.imageId to null, imageOnly.imageId to imageOnly.createdAgentContainer)
    // Removed again so the deploy below also starts from a missing image and prints the pull
    // messages.
    client.removeImageCmd(tag).exec()

    val printer = Recorder()
    // The Recorder placed in the coroutine context receives the deployment's terminal output.
    val first = withContext(printer) { deploy(DockerDeploymentConfig.FromTag(tag, runConfig = container())) }
    assertEquals(busybox.imageId, client.inspectContainerCmd(first).exec().imageId)
    val output = printer.text()
    // The whole output is the assertion message, so a failure shows what was printed.
    assertTrue(listOf("No such image: $tag\r\n", "Status: Downloaded newer image for $tag", "Starting container 'agent-test-a10'").all { it in output }, output)

    // The registry gets another image under the tag; the local tag stays on the old one.
    val newer = client.commitCmd(first).withLabels(mapOf(TEST_LABEL to "1")).withRepository("$REGISTRY/agent-test-a10").withTag("1").exec()
    client.pushImageCmd(tag).start().awaitCompletion()
    // Retagging busybox locally moves the tag back to the old image, so the local image and the
    // registry now differ under one name.
    client.tagImageCmd(busybox.imageId, "$REGISTRY/agent-test-a10", "1").exec()

    // Without a pullImage argument the local image is used: the container named like it is
    // replaced, and the new one runs busybox, not the newer commit.
    val second = deploy(DockerDeploymentConfig.FromTag(tag, runConfig = container()))
    assertFalse(exists(first))
    assertEquals(busybox.imageId, client.inspectContainerCmd(second).exec().imageId)
    // PullImage.ALWAYS fetches from the registry despite the local tag, so this container runs the
    // committed image id held in newer.
    val pulled = deploy(DockerDeploymentConfig.FromTag(tag, runConfig = container(), pullImage = PullImage.ALWAYS))
    assertFalse(exists(second))
    assertEquals(newer, client.inspectContainerCmd(pulled).exec().imageId)
    // PullImage.NEVER with an image absent locally fails with NotFoundException; the nested
    // runBlocking is there because assertThrows takes a non-suspending block.
    val e = assertThrows<NotFoundException> {
      runBlocking { deploy(DockerDeploymentConfig.FromTag("$tag-missing", runConfig = container {}, pullImage = PullImage.NEVER)) }
    }
    assertTrue(e.message!!.contains("No such image: $tag-missing"), e.message)

    // No name here, so replacement can only come from the run-configuration label: the second
    // deploy with the same label removes the first, while pulled, which is named but lacks the
    // label, survives.
    val byLabel = container("com.intellij.docker.source.run.configuration" to "a10") {}
    val labeled = deploy(DockerDeploymentConfig.FromTag(tag, runConfig = byLabel))
    deploy(DockerDeploymentConfig.FromTag(tag, runConfig = byLabel))
    assertFalse(exists(labeled))
    assertTrue(exists(pulled))
  }

  @Test
  fun `deploys a container of an image built from a Dockerfile, with custom docker run options`() = runBlocking<Unit> {
    val dir = Files.createTempDirectory("agent-deploy").toFile()
    // The Dockerfile sets BUILT and the run options set FROM_RUN, so finding both in the
    // container's env shows that build settings and run settings were both applied.
    val dockerfile = File(dir, "Dockerfile").apply { writeText("FROM busybox:latest\nLABEL $TEST_LABEL=1\nENV BUILT=1\n") }
    // The string list is taken as docker run options; TEST_LABEL goes in as an option because the
    // block sets no labels.
    val options = DockerDeploymentConfig.ForContainer(listOf("--env", "FROM_RUN=1", "--workdir", "/tmp", "--label", "$TEST_LABEL=1")) { withCmd("sleep", "300") }
    val id = deploy(DockerDeploymentConfig.FromFile(dockerfile, tag = arrayOf("agent-test-a10-built:1"), runConfig = options))
    val inspection = client.inspectContainerCmd(id).exec()
    assertEquals(client.inspectImageCmd("agent-test-a10-built:1").exec().id, inspection.imageId)
    assertTrue(listOf("BUILT=1", "FROM_RUN=1").all { it in inspection.config.env!! })
    assertEquals("/tmp", inspection.config.workingDir)
    dir.deleteRecursively()
  }

  @Test
  fun `runs a block in a helper container that is removed after, also when the block fails`() = runBlocking<Unit> {
    // The second argument configures the container before it starts; the block's return value,
    // here the id, becomes the result of withTemporaryContainer.
    val id = agent.withTemporaryContainer("busybox:latest", { withNetworkMode("none") }) { c ->
      val inspection = client.inspectContainerCmd(c.containerId).exec()
      assertTrue(inspection.state.running!!)
      assertEquals("none", inspection.hostConfig.networkMode)
      c.containerId
    }
    assertFalse(exists(id))
    // Captured inside the block because the thrown exception carries no container id.
    var failed: String? = null
    assertThrows<IllegalStateException> {
      // error() throws IllegalStateException, which withTemporaryContainer lets through after
      // removing the container.
      runBlocking { agent.withTemporaryContainer("busybox:latest") { c -> failed = c.containerId; error("block failed") } }
    }
    assertFalse(exists(failed!!))
  }
}

