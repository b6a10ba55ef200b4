/*
 * Exercises DockerContainerFileAccessor against busybox containers that carry a shared label,
 * which the cleanup uses to force-remove them. One test serves a byte array from a local HTTP
 * server, checks that the backend downloader writes it into a container with the progress at
 * 100.0%, then checks a smaller size argument fails the space check. The other test sends files
 * in, from disk and from a stream, checks their owner and reads them back, including a folder as
 * an archive.
 */
package com.intellij.clouds.docker.gateway.executor

import com.intellij.clouds.docker.gateway.download.DevcontainerBackendDownloader
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/** Files uploaded into and downloaded from a running container; the backend archive downloaded into it. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DevcontainerContainerFilesTest {
  private val label = "com.intellij.clouds.docker.gateway.file-accessor"
  private val agent = connectTestAgent()

  @TempDir
  lateinit var dir: Path

  /**
   * Non-static because of the per-class lifecycle.
   */
  @AfterAll
  fun cleanUp() {
    agent.dockerClient.listContainersCmd().withShowAll(true).withLabelFilter(listOf(label)).exec().forEach {
      agent.dockerClient.removeContainerCmd(it.id).withForce(true).exec()
    }
    agent.disconnect()
  }

  /**
   * Each call creates and starts a new container that lives for 300 seconds.
   */
  private fun container(): DockerAgentContainer = runBlocking {
    val id = agent.dockerClient.createContainerCmd("busybox:latest").withCmd("sleep", "300").withLabels(mapOf(label to "1")).exec().id
    agent.dockerClient.startContainerCmd(id).exec()
    agent.findContainer(id).getOrThrow()
  }

  @Test
  fun `the backend archive is downloaded from its link into the container, when there is room`() = runBlocking {
    // Byte i holds i mod 256, so truncation or reordering shows up in the comparison.
    val archive = ByteArray(40_000) { it.toByte() }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/backend.tar.gz") { exchange ->
      exchange.sendResponseHeaders(200, archive.size.toLong())
      exchange.responseBody.use { it.write(archive) }
    }
    server.start()
    try {
      // The user lambda returns null here.
      val accessor = DockerContainerFileAccessor(container()) { null }
      // Only the file accessor is supplied, and that is all the downloader is given.
      val host = object : HighLevelHostAccessor { override val fileAccessor = accessor }
      val downloader = DevcontainerBackendDownloader(URI("http://127.0.0.1:${server.address.port}/backend.tar.gz"))
      val progress = ProgressIndicator()
      downloader.downloadArchiveOnRemote(progress, host, ShellArgument.RemotePath("", "tmp", "backend.tar.gz"), 1_000_000)
      // Progress must end at 100.0%.
      assertEquals("100.0%", progress.text2)
      val target = dir.resolve("backend.tar.gz")
      accessor.downloadFile("/tmp/backend.tar.gz", target, null)
      assertArrayEquals(archive, Files.readAllBytes(target))

      val error = assertThrows<IllegalStateException> {
        // Same download with 100_000 instead of 1_000_000 as the last argument.
        runBlocking { downloader.downloadArchiveOnRemote(progress, host, ShellArgument.RemotePath("", "tmp", "other.tar.gz"), 100_000) }
      }
      assertTrue(error.message!!.startsWith("Not enough space"), error.message)
    }
    finally {
      server.stop(0)
    }
  }

  @Test
  fun `a file goes into the container owned by the resolved user and comes back`() = runBlocking {
    val container = container()
    // The user lambda names nobody, so the uploaded file should belong to that user.
    val accessor = DockerContainerFileAccessor(container) { "nobody" }

    val source = Files.writeString(dir.resolve("source.txt"), "uploaded\n")
    accessor.uploadFile(source, "/tmp/uploaded.txt", null)
    // Blank lines of stat's output are dropped; 65534 is the uid of nobody in the image.
    assertEquals(listOf("65534"), container.execCommand("stat", "-c", "%u", "/tmp/uploaded.txt").await().stdOut.filter { it.isNotBlank() })
    val target = dir.resolve("downloaded.txt")
    accessor.downloadFile("/tmp/uploaded.txt", target, null)
    assertEquals("uploaded\n", Files.readString(target))

    accessor.uploadFileFromLocalStream("/tmp/streamed.txt", "streamed".byteInputStream(), null)
    accessor.downloadFile("/tmp/streamed.txt", target, null)
    assertEquals("streamed", Files.readString(target))
    // A folder comes as the container's archive of it.
    val archive = ByteArrayOutputStream().also { accessor.downloadFileToLocalStream("/tmp", it, null) }.toString(Charsets.ISO_8859_1)
    // ISO-8859-1 maps each byte to one character, so entry names can be found in the raw archive.
    assertTrue("tmp/uploaded.txt" in archive && "tmp/streamed.txt" in archive)
  }
}
