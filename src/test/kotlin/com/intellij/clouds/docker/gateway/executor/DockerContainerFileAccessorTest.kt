package com.intellij.clouds.docker.gateway.executor

import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir

/** E5: files uploaded into and downloaded from a running container. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DockerContainerFileAccessorTest {
  private val label = "com.intellij.clouds.docker.gateway.issue22-file-accessor"
  private val agent = connectTestAgent()

  @TempDir
  lateinit var dir: Path

  @AfterAll
  fun cleanUp() {
    agent.dockerClient.listContainersCmd().withShowAll(true).withLabelFilter(listOf(label)).exec().forEach {
      agent.dockerClient.removeContainerCmd(it.id).withForce(true).exec()
    }
    agent.disconnect()
  }

  @Test
  fun `a file goes into the container owned by the resolved user and comes back`() = runBlocking {
    val id = agent.dockerClient.createContainerCmd("busybox:latest").withCmd("sleep", "300").withLabels(mapOf(label to "1")).exec().id
    agent.dockerClient.startContainerCmd(id).exec()
    val container = agent.findContainer(id).getOrThrow()
    val accessor = DockerContainerFileAccessor(container) { "nobody" }

    val source = Files.writeString(dir.resolve("source.txt"), "uploaded\n")
    accessor.uploadFile(source, "/tmp/uploaded.txt", null)
    assertEquals(listOf("65534"), container.execCommand("stat", "-c", "%u", "/tmp/uploaded.txt").await().stdOut.filter { it.isNotBlank() })
    val target = dir.resolve("downloaded.txt")
    accessor.downloadFile("/tmp/uploaded.txt", target, null)
    assertEquals("uploaded\n", Files.readString(target))

    accessor.uploadFileFromLocalStream("/tmp/streamed.txt", "streamed".byteInputStream(), null)
    accessor.downloadFile("/tmp/streamed.txt", target, null)
    assertEquals("streamed", Files.readString(target))
    // A folder comes as the container's archive of it.
    val archive = ByteArrayOutputStream().also { accessor.downloadFileToLocalStream("/tmp", it, null) }.toString(Charsets.ISO_8859_1)
    assertTrue("tmp/uploaded.txt" in archive && "tmp/streamed.txt" in archive)
  }
}
