/*
 * Drives the Docker Compose target against a live engine, using a compose file from the test
 * resources under the fixed project name run-test. The main test prepares an environment with an
 * upload volume, a download volume and a port, runs a shell command in the app service, then
 * checks volume ownership and introspection. The other tests check that the configurable drops a
 * saved service the files do not define, and cover an unknown service and a missing compose file.
 * Class setup registers the server named run that targets point to; teardown removes it, brings
 * the project down and deletes its volume.
 */
package com.intellij.docker.remote.compose

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest
import com.intellij.docker.remote.compose.target.DockerComposeTargetType
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeIntrospectable
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerComposeTargetTest {
  companion object {
    private const val PROJECT = "run-test"
    /**
     * The same host is handed to the CLI in teardown, so it reaches the engine the tests used.
     */
    private val host = System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock"
    private val account = DockerCloudConfiguration(host)
    private val runtime = RemoteDockerRuntime.create(account, null)
    private val file = Path.of("src/test/resources/compose-target/docker-compose.yml").toAbsolutePath()
    /**
     * Appended to the target type extension point when the companion initializes, before any test
     * runs.
     */
    private val type = DockerComposeTargetType().also { TargetEnvironmentType.EXTENSION_NAME += it }
    /**
     * Discards system lines from environment preparation.
     */
    private val progress = object : TargetProgressIndicator {
      override fun addSystemLine(message: String) {}
    }

    @JvmStatic
    @BeforeAll
    fun addServer() = RemoteServersManager.getInstance().addServer(server)

    /**
     * Initialized with the companion object, before JUnit calls addServer, even though it is
     * declared below.
     */
    private val server = RemoteServerImpl("run", DockerCloudType.getInstance(), account)

    @JvmStatic
    @AfterAll
    fun removeProject() {
      RemoteServersManager.getInstance().removeServer(server)
      // Runs compose down, then removes the project's named volume. Exit codes are not read, so
      // teardown always runs both commands.
      for (args in listOf(listOf("compose", "-p", PROJECT, "down"), listOf("volume", "rm", "-f", PROJECT))) {
        ProcessBuilder(listOf("docker") + args).also { it.environment()["DOCKER_HOST"] = host }.start().waitFor()
      }
    }

    /**
     * files defaults to the sample compose file. The server name must match the server registered
     * in setup.
     */
    private fun target(service: String, files: List<Path> = listOf(file)) = type.createDefaultConfig().apply {
      dockerServerName = "run"
      configurationFiles = files.map { it.toString() }
      serviceName = service
      projectName = PROJECT
    }
  }

  @Test
  fun `the command runs in the prepared service with its volumes and ports`() {
    // Requires Compose version 2.
    assertTrue(runBlocking { DockerComposeVersionProvider.getDockerComposeVersion(account) }.startsWith("2."))
    val config = target("app")
    val request = type.createEnvironmentRequest(null, config) as DockerComposeEnvironmentRequest
    // in.txt holds "uploaded" with no trailing newline.
    val upload = Files.createTempDirectory("run-upload").also { Files.writeString(it.resolve("in.txt"), "uploaded") }
    request.uploadVolumes += TargetEnvironment.UploadRoot(upload, TargetEnvironment.TargetPath.Persistent("/upload"))
    val download = TargetEnvironment.DownloadRoot(null, TargetEnvironment.TargetPath.Persistent("/download"))
    request.downloadVolumes += download
    val port = TargetEnvironment.TargetPortBinding(null, 8080)
    request.targetPortBindings += port
    val environment = request.prepareEnvironment(progress)
    try {
      // With no local port given, the binding is expected to report target port 8080.
      assertEquals(8080, environment.targetPortBindings.getValue(port).targetEndpoint.port)
      val process = environment.createProcess(
        TargetedCommandLine(listOf("sh", "-c", "cat /upload/in.txt; echo \$GREETING > /download/out.txt; id -u; exit 3")), null)
      assertEquals("uploaded0", process.inputStream.bufferedReader().readText().trim())
      assertEquals(3, process.waitFor())
      val volume = environment.downloadVolumes.getValue(download)
      // The empty relative path downloads the whole volume into its local root, where out.txt is
      // then read.
      volume.download("", null)
      assertEquals("hello from the compose target", Files.readString(volume.localRoot.resolve("out.txt")).trim())
    }
    finally {
      // Runs even when an assertion above fails.
      environment.shutdown()
    }
    // The volume of a service whose user is not root is handed to that user.
    changeOwnershipOfVolume(runtime, listOf(file), null, "app", "1000", PROJECT, "/data", PROJECT)
    // A throwaway app container mounts the same volume and prints the owner id of /data with stat.
    // It must now be 1000.
    val owner = DockerComposeServiceClient.getInstance(runtime).runServiceCmd().withConfigurationPath(listOf(file.toString()))
      .withServiceName("app").withProjectName(PROJECT).withRemove(true).withVolumes(listOf("$PROJECT:/data"))
      .withCommand("stat", "-c", "%u", "/data").execute()
    assertEquals("1000", CapturingProcessRunner(owner).runProcess().stdout.trim())
    // Built from the same config, it reads GREETING from the service and runs true, which must
    // exit 0.
    val introspectable = DockerComposeIntrospectable(runtime, config, null, com.intellij.openapi.project.impl.ProjectImpl("t", "."))
    assertEquals("hello from the compose target", introspectable.promiseEnvironmentVariable("GREETING").get(1, TimeUnit.MINUTES))
    assertEquals(0, introspectable.promiseExecuteScript(listOf("true")).get(1, TimeUnit.MINUTES).exitCode)
  }

  @Test
  fun `the configurable applies no service when the files don't name the saved one`() {
    val config = target("nope")
    val configurable = type.createConfigurable(ProjectImpl("t", "."), config, null, null)
    val loaded = CompletableFuture<Unit>()
    // createComponent on the EDT starts loading the file's services. apply waits until loading
    // ends, so it sees a list that lacks nope and clears serviceName.
    configurable.addLoadServicesListener { loaded.complete(Unit) }
    SwingUtilities.invokeAndWait { configurable.createComponent() }
    loaded.get(1, TimeUnit.MINUTES)
    SwingUtilities.invokeAndWait { configurable.apply() }
    assertNull(config.serviceName)
  }

  @Test
  fun `a service the files don't name and a missing compose file`() {
    // The user ID lookup falls back to root, so preparing download volumes goes on; the run itself fails.
    assertEquals(ROOT_USER_ID, getServiceUID(runtime, listOf(file), emptyMap(), "nope", PROJECT))
    // Changing volume ownership for an unknown service must fail, even though the user id lookup
    // above fell back to root.
    assertThrows<ExecutionException> { changeOwnershipOfVolume(runtime, listOf(file), null, "nope", "1000", PROJECT, "/data", PROJECT) }
    val missing = Path.of("src/test/resources/compose-target/missing.yml").toAbsolutePath()
    val request = type.createEnvironmentRequest(null, target("app", listOf(missing)))
    // Preparation succeeds with a missing file. The failure appears only when the process runs:
    // its stderr names missing.yml and it exits non-zero.
    val environment = request.prepareEnvironment(progress)
    val process = environment.createProcess(TargetedCommandLine(listOf("true")), null)
    assertTrue(process.errorStream.bufferedReader().readText().contains("missing.yml"))
    assertTrue(process.waitFor() != 0)
  }
}
