/*
 * Exercises the agent's image jobs against a live engine and the registry at REGISTRY: Dockerfile
 * builds with args, options and a TTY sink, then push, delete, pull by callback and by item queue,
 * load from a saved tar, and reading layers out of a saved tar. One instance serves all tests, so
 * the temporary directory and the single Dockerfile in it are shared, and each build overwrites
 * that file. cleanUp removes the tags and the directory once at the end. build() blocks rather
 * than suspends, so it also runs inside assertThrows, and every build writes to the same tag.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.DockerClientException
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.REGISTRY
import com.intellij.docker.agent.TEST_LABEL
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.image.layers.getFileContent
import com.intellij.docker.agent.image.layers.withTemporaryImageTarFile
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.registryTags
import com.intellij.docker.agent.removeTestObjects
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.util.mapJsonTo
import com.fasterxml.jackson.databind.JsonNode
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/** Builds, pulls, pushes, deletes, loads and saves images through the agent, on the engine and the local registry. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DockerImageJobsTest {
  private val agent = connectTestAgent()
  private val client = agent.dockerClient
  private val dir: File = Files.createTempDirectory("agent-images").toFile()

  @AfterAll
  fun cleanUp() {
    agent.removeTestObjects("agent-test-a9:1", "$REGISTRY/agent-test-a11:1")
    dir.deleteRecursively()
  }

  /**
   * Each call overwrites the same Dockerfile; the two fixed lines come first, so the caller's
   * first line is step 3 of the build.
   */
  private fun dockerfile(vararg lines: String) = File(dir, "Dockerfile").apply { writeText((listOf("FROM busybox:latest", "LABEL $TEST_LABEL=1") + lines).joinToString("\n")) }

  private fun build(vararg lines: String, sink: TtySink = TtySink.NULL) = runBlocking {
    // GREETING=hello is a build arg that the Dockerfile only sees once it declares ARG GREETING;
    // the --label build option adds a9.option=1 to the image.
    val config = DockerDeploymentConfig.FromFile(dockerfile(*lines), tag = arrayOf("agent-test-a9:1"), buildArgs = arrayOf(DockerEnvVarImpl("GREETING", "hello")),
                                                 buildOptions = arrayOf("--label", "a9.option=1"))
    agent.createImageBuilder().build(config, sink)
  }

  @Test
  fun `builds a Dockerfile with build args and a tag, its output on the TTY sink`() = runBlocking<Unit> {
    val out = StringBuffer()
    // The escaped dollar keeps $GREETING literal in Kotlin, so the shell inside the build expands
    // it.
    val result = build("ARG GREETING", "RUN echo \"\$GREETING\" > /greeting", sink = TtySink.wrap { out.append(it) })
    assertEquals("agent-test-a9:1", result.imageTag)
    val image = agent.findImageByIdOrTag(result.imageId!!).getOrThrow()!!
    assertTrue("agent-test-a9:1" in image.imageRepoTags)
    assertEquals("1", image.image.labels["a9.option"])
    // Build output reaches the sink with CRLF line ends, as a TTY expects.
    assertTrue(out.contains("Step 3/5 : ARG GREETING\r\n"), out.toString())
    val greeting = client.createContainerCmd(result.imageId!!).withCmd("cat", "/greeting").withLabels(mapOf(TEST_LABEL to "1")).exec().id
    client.startContainerCmd(greeting).exec()
    // cat exits with 0 only if the RUN step wrote /greeting; the wait gives up after 30 seconds.
    assertEquals(0, client.waitContainerCmd(greeting).start().awaitStatusCode(30, TimeUnit.SECONDS))
  }

  @Test
  fun `a Dockerfile step that fails ends the build with the engine's message, shown in red on the sink`() {
    val out = StringBuffer()
    // build is not suspending, so no runBlocking is needed inside assertThrows.
    val e = assertThrows<DockerClientException> { build("RUN echo failing && exit 3", sink = TtySink.wrap { out.append(it) }) }
    // The engine's message for the failed step becomes the exception message, with the shell
    // command and exit code 3.
    assertEquals("The command '/bin/sh -c echo failing && exit 3' returned a non-zero code: 3", e.message)
    assertTrue(out.contains("failing\r\n"))
    // The same message also appears on the sink, wrapped in the red codes of TtySink.Colors.
    assertTrue(out.contains(TtySink.Colors.RED.applyTo(e.message!!)), out.toString())
  }

  @Test
  fun `pushes an image to the registry, deletes it, pulls it back with progress and as an item queue, and loads a saved one`() = runBlocking<Unit> {
    // Committing a fresh busybox container gives a new image id under agent-test-a11:src, so the
    // later pull and load can be compared by id.
    val id = client.commitCmd(client.createContainerCmd("busybox:latest").withLabels(mapOf(TEST_LABEL to "1")).exec().id)
      .withLabels(mapOf(TEST_LABEL to "1")).withRepository("agent-test-a11").withTag("src").exec()
    val tag = "$REGISTRY/agent-test-a11:1"
    val repo = DockerRepoTag.fromString(tag).toAgentRepositoryConfig()
    val pushed = CopyOnWriteArrayList<DockerResponseItem>()
    agent.findImageByIdOrTag(id).getOrThrow()!!.pushImage(repo) { pushed += it }.waitForCompletion()
    // A successful push reports a status that starts with the tag and its sha256 digest.
    assertTrue(pushed.any { it.status?.startsWith("1: digest: sha256:") == true }, pushed.toString())
    // registryTags returns the registry's listing as text, so the tag is matched with its JSON
    // quotes.
    assertTrue(registryTags("agent-test-a11").contains("\"1\""))

    // Both tags have to go before the image does: the src tag through the client, the registry tag
    // through the agent; only then does a lookup by id return null.
    client.removeImageCmd("agent-test-a11:src").exec()
    agent.findImageByIdOrTag(tag).getOrThrow()!!.deleteImage().await()
    assertNull(agent.findImageByIdOrTag(id).getOrThrow())

    val pulled = CopyOnWriteArrayList<DockerResponseItem>()
    agent.pullImageWithProgressCallback(repo) { pulled += it }.waitForCompletion()
    // The pulled image has the committed id, since the registry kept its content unchanged.
    assertEquals(id, agent.findImageByIdOrTag(tag).getOrThrow()?.imageId)
    assertTrue(pulled.any { it.status == "Status: Downloaded newer image for $tag" }, pulled.toString())

    // get waits up to 30 seconds for the pull to start and yields the queue of raw JSON chunks.
    val queue = agent.asyncPullImage(repo).get(30, TimeUnit.SECONDS)
    // An empty chunk ends the sequence; a poll that times out returns null and fails on !!.
    val items = generateSequence { queue.poll(30, TimeUnit.SECONDS)!!.takeUnless { it.isEmpty() } }.map { String(it).mapJsonTo<DockerResponseItem>() }.toList()
    // The image is already present after the pull above, so the last status reports it up to date.
    assertEquals("Status: Image is up to date for $tag", items.last().status)

    // saved holds the engine's tar for the tag; after the removal, loadImage restores the image
    // with the same id and tag.
    val saved = client.saveImageCmd(tag).exec().readAllBytes()
    client.removeImageCmd(tag).exec()
    agent.loadImage(saved.inputStream()).getOrThrow()
    assertEquals(id, agent.findImageByIdOrTag(tag).getOrThrow()?.imageId)
  }

  @Test
  fun `a pull of an image the registry does not have fails, through the callback and through the item queue`() = runBlocking<Unit> {
    val missing = DockerRepoTag.fromString("$REGISTRY/does-not-exist").toAgentRepositoryConfig()
    // The callback form throws from waitForCompletion with the registry's manifest message, which
    // names the default latest tag.
    val e = assertThrows<NotFoundException> { runBlocking { agent.pullImageWithProgressCallback(missing) {}.waitForCompletion() } }
    assertTrue(e.message!!.contains("manifest for $REGISTRY/does-not-exist:latest not found"), e.message)
    // The queue form fails its future instead, so the NotFoundException arrives as the cause of an
    // ExecutionException.
    val queued = assertThrows<ExecutionException> { agent.asyncPullImage(missing).get(30, TimeUnit.SECONDS) }
    assertInstanceOf(NotFoundException::class.java, queued.cause)
  }

  @Test
  fun `a load of a stream that is not a saved image fails with the engine's message`() = runBlocking<Unit> {
    val e = assertThrows<DockerClientException> { runBlocking { agent.loadImage("not a tar".byteInputStream()).getOrThrow() } }
    assertEquals("unexpected EOF", e.message)
  }

  @Test
  fun `reads the layers of a built image from its saved tar`() = runBlocking<Unit> {
    val imageId = build("RUN echo layer > /layer")
    val image = agent.findImageByIdOrTag(imageId.imageId!!).getOrThrow()!!
    // The tar exists only while the block runs, so the manifest and config are read inside it and
    // only the parsed values leave.
    val (config, layers) = agent.withTemporaryImageTarFile(image) { tar ->
      val manifest = tar.getFileContent("manifest.json").mapJsonTo<JsonNode>().single()
      // Config names the config JSON file inside the tar; the pair returns that config together
      // with the layer count.
      tar.getFileContent(manifest["Config"].asText()).mapJsonTo<JsonNode>() to manifest["Layers"].size()
    }
    assertEquals(2, layers)
    assertEquals(2, config["rootfs"]["diff_ids"].size())
    // history keeps each step's command under created_by; path() gives a missing node rather than
    // null for entries without it.
    assertTrue(config["history"].any { it.path("created_by").asText().contains("echo layer > /layer") })
    assertEquals("1", config["config"]["Labels"][TEST_LABEL].asText())
  }
}
