/*
 * Runs the devcontainer connector against a live Docker engine reached through the test agent.
 * Each test copies a resource project into a temporary folder and builds a devcontainer from its
 * devcontainer.json. The first test goes through the create action, from choosing a server to a
 * linked client that reads the backend's first line. The second test drives the Docker host
 * accessor directly: upload, listing, archive expansion, download and starting the backend, then a
 * read after the container has been removed. The per-class lifecycle lets the agent be shared and
 * lets the cleanup method be an instance method.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.waitForHostPort
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.docker.example.createWithMountedSources
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import com.jetbrains.gateway.ssh.FileSystemItem.DIRECTORY
import com.jetbrains.gateway.ssh.FileSystemItem.FILE
import com.jetbrains.gateway.ssh.ShellHighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.ssh.deploy.ShellFacade.CompressionType
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.ByteArrayOutputStream
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/** The create-with-mounted-sources actions of a devcontainer.json, and the host accessor of a running devcontainer. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DevcontainerConnectorTest {
  /**
   * One agent serves every test and is disconnected in the cleanup.
   */
  private val agent = connectTestAgent()

  /** The backend stand-in's archive address, as scripts/backend-server.sh serves it. */
  private val backendLink = ProcessBuilder("scripts/backend-server.sh").start().inputStream.bufferedReader().readLines().last()

  @TempDir
  lateinit var dir: Path

  /**
   * Non-static because of the per-class lifecycle.
   */
  @AfterAll
  fun cleanUp() {
    // Lists stopped containers as well and force-removes only those whose sources label lies under
    // the temporary folder, so unrelated containers survive.
    agent.dockerClient.listContainersCmd().withShowAll(true).exec()
      .filter { it.labels[Devcontainer.IDEA_DEVCONTAINER_SOURCES_PATH_LABEL]?.startsWith(dir.toString()) == true }
      .forEach { agent.dockerClient.removeContainerCmd(it.id).withForce(true).exec() }
    agent.disconnect()
  }

  /**
   * Files.walk visits each folder before its contents, so each target folder is created, empty,
   * before its files are copied in; a name used twice fails, because the copy refuses existing
   * targets.
   */
  private fun project(name: String): Path {
    // Fails with a NullPointerException if the resource folder is not on the test classpath.
    val source = Path.of(javaClass.getResource("/devcontainers/connector")!!.toURI())
    val target = dir.resolve(name)
    // The relative path is resolved as a string, so the source and the temporary folder need not
    // share a file system provider.
    Files.walk(source).forEach { Files.copy(it, target.resolve(source.relativize(it).toString())) }
    return target
  }

  /** The line the backend answers a connection to the host port of the devcontainer's backend port with. */
  private suspend fun Devcontainer.backendGreeting(): String {
    // Fails the test at once if no host port is found for the backend port.
    val port = waitForHostPort()!!
    // Up to 50 tries 200 ms apart, about ten seconds; refused connections are swallowed while the
    // backend starts, and the first line read returns from the function.
    repeat(50) {
      runCatching { Socket("127.0.0.1", port).use { return it.getInputStream().bufferedReader().readLine() } }
      Thread.sleep(200)
    }
    // Reached only if every try failed.
    error("The backend does not answer on $port")
  }

  @Test
  fun `one action a local server of the project, which builds the devcontainer and connects to the backend started in it`() {
    // The connector downloads the backend from the address the script printed.
    System.setProperty("devcontainers.backend.download.url", backendLink)
    val type = DockerCloudType.getInstance()
    // One plain local server, one marked with an SSH configurator id and one bound to another
    // project; only the first should be offered.
    val servers = listOf(RemoteServerImpl("connector local", type, type.createDefaultConfiguration()),
                         RemoteServerImpl("connector ssh", type, type.createDefaultConfiguration().apply {
                           contributedData = mutableMapOf("DockerSshConnectionConfigurator.SshConfigId" to "ssh")
                         }),
                         RemoteServerImpl("connector other project", type, type.createDefaultConfiguration().apply { projectName = "other" }))
    // Servers are registered globally, so the finally block must remove them even when an
    // assertion fails.
    servers.forEach { RemoteServersManager.getInstance().addServer(it) }
    try {
      val project = project("created")
      // Other tests may have configured servers of their own.
      val (shown, actions) = createWithMountedSources(project.resolve(".devcontainer/devcontainer.json")) { it.single { it.templateText == "connector local" } }
      // The first value returned must be true.
      assertTrue(shown)
      // Only names starting with "connector" are compared, so servers from other tests are
      // ignored; the SSH and other-project servers must be missing.
      assertEquals(listOf("connector local"), actions.map { it.templateText }.filter { it!!.startsWith("connector") })
      // The most recently linked client is taken to be the one the action started.
      val client = LinkedClientManager.getInstance().clients.lastOrNull()
      // On failure, the messages shown to the user explain why no client was linked.
      assertTrue(client != null, MessagesService.getInstance().shown.toString())
      // Waits up to about ten seconds for a complete first line.
      repeat(50) { if ("\n" !in client!!.received) Thread.sleep(200) }
      // The workspace folder is /workspaces plus the copied project's name.
      assertEquals("backend stand-in: /workspaces/created", client!!.received.lines().first())
    }
    finally {
      servers.forEach { RemoteServersManager.getInstance().removeServer(it) }
    }
  }

  @Test
  fun `files go in and out of a running devcontainer, the backend starts at its port, and a container that has gone fails`() = runBlocking {
    val project = project("host")
    // Builds from local data with the sources mounted under /workspaces.
    val strategy = BuildDevcontainerFromLocalDataWithMountSources(
      agent, DevcontainerBuildStrategy.LocalBuildData(project.resolve(".devcontainer/devcontainer.json"), project, mount = true), "/workspaces")
    val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(strategy, agent) { it }
    val executor = DevcontainerCommandExecutor(devcontainer)
    // The Docker accessor wraps the shell accessor; both use the same executor and file accessor.
    val host = DockerHighLevelHostAccessor(executor, ShellHighLevelHostAccessor(executor, executor.fileAccessor))
    // The empty first segment makes the path absolute, /tmp/ide, as the string paths below show.
    val ide = RemotePath("", "tmp", "ide")
    host.createPathOnRemote(ide, DIRECTORY)
    host.fileAccessor.uploadFile(Path.of("/var/tmp/project-backend/www/backend.tar.gz"), "/tmp/ide/backend.tar.gz", null)
    // The same path must be found as a file but not as a folder.
    assertTrue(host.isPathPresentOnRemote(ide / "backend.tar.gz", FILE))
    assertFalse(host.isPathPresentOnRemote(ide / "backend.tar.gz", DIRECTORY))
    host.expandArchive(ide / "backend.tar.gz", ide, 30_000)
    // With the FILE filter and depth 2, only files are listed; the bin folder itself is left out,
    // and the order must match.
    assertEquals(listOf("/tmp/ide/backend.tar.gz", "/tmp/ide/bin/remote-dev-server.sh", "/tmp/ide/product-info.json"), host.listFilesAndDirsOnRemote(ide, null, 2, FILE).map { it.path })
    // A single file is removed without recursion or force.
    host.removePathOnRemote(ide / "backend.tar.gz", recursive = false, force = false)
    assertFalse(host.isPathPresentOnRemote(ide / "backend.tar.gz", FILE))
    host.fileAccessor.downloadFile("/tmp/ide/bin/remote-dev-server.sh", dir.resolve("script"), null)
    // The downloaded script must match the local copy byte for byte.
    assertEquals(Files.readString(Path.of("scripts/backend/bin/remote-dev-server.sh")), Files.readString(dir.resolve("script")))
    val logs = ByteArrayOutputStream()
    // A folder comes back as a plain tar archive written into the stream.
    assertEquals(CompressionType.Tar, host.archiveAndDownloadDir(ProgressIndicator(), ide / "bin", logs))
    // Entry names are relative to the archived folder's parent, so the script appears as
    // bin/remote-dev-server.sh.
    assertEquals("bin/remote-dev-server.sh", TarArchiveInputStream(logs.toByteArray().inputStream()).use { generateSequence { it.nextEntry }.last().name })

    // Splitting "/workspaces/host" yields "", "workspaces", "host", the same absolute form as
    // above; the eternal lifetime leaves the backend running after the call.
    host.startHostIdeInBackgroundAndDetach(Lifetime.Eternal, ide, RemotePath(devcontainer.workspacePath.split("/")), ide / "logs", null)
    assertEquals("backend stand-in: /workspaces/host", devcontainer.backendGreeting())

    // Force removal kills the running container, so the next read must fail.
    agent.dockerClient.removeContainerCmd(devcontainer.containerId).withForce(true).exec()
    // assertThrows takes a non-suspending block, hence the nested runBlocking.
    val error = assertThrows<Exception> { runBlocking { host.readFile(ide / "bin" / "remote-dev-server.sh") } }
    // On failure, the whole exception is shown.
    assertTrue("No such container" in error.message.orEmpty(), error.toString())
  }
}
