package com.intellij.docker.remote.compose

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.CapturingProcessRunner
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerComposeTargetTest {
  companion object {
    private const val PROJECT = "issue20-test"
    private val host = System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock"
    private val account = DockerCloudConfiguration(host)
    private val runtime = RemoteDockerRuntime.create(account, null)
    private val files = listOf(Path.of("src/test/resources/compose-target/docker-compose.yml").toAbsolutePath())

    @JvmStatic
    @AfterAll
    fun removeProject() {
      for (args in listOf(listOf("compose", "-p", PROJECT, "down"), listOf("volume", "rm", "-f", PROJECT))) {
        ProcessBuilder(listOf("docker") + args).also { it.environment()["DOCKER_HOST"] = host }.start().waitFor()
      }
    }

    private fun run(user: String?, vararg command: String, volume: String? = null) =
      DockerComposeServiceClient.getInstance(runtime).runServiceCmd().withConfigurationPath(files.map { it.toString() })
        .withServiceName("app").withProjectName(PROJECT).withRemove(true)
        .also { cmd -> user?.let { cmd.withUser(it) }; volume?.let { cmd.withVolumes(listOf(it)) } }
        .withCommand(*command).execute().let { CapturingProcessRunner(it).runProcess() }
  }

  @Test
  fun `the service's user owns the volume and the command's output and exit code come back`() {
    assertTrue(runBlocking { DockerComposeVersionProvider.getDockerComposeVersion(account) }.startsWith("2."))
    val uid = getServiceUID(runtime, files, emptyMap(), "app", PROJECT)
    assertEquals("1000", uid)
    changeOwnershipOfVolume(runtime, files, null, "app", uid, PROJECT, "/data", PROJECT)
    assertEquals("1000", run("root", "stat", "-c", "%u", "/data", volume = "$PROJECT:/data").stdout.trim())
    val output = run(null, "sh", "-c", "echo \$GREETING; exit 3")
    assertEquals("hello from the compose target", output.stdout.trim())
    assertEquals(3, output.exitCode)
  }

  @Test
  fun `a service the files don't name and a missing compose file`() {
    // The user ID lookup falls back to root; changing ownership fails.
    assertEquals(ROOT_USER_ID, getServiceUID(runtime, files, emptyMap(), "nope", PROJECT))
    assertThrows<ExecutionException> { changeOwnershipOfVolume(runtime, files, null, "nope", "1000", PROJECT, "/data", PROJECT) }
    val missing = listOf(Path.of("src/test/resources/compose-target/missing.yml").toAbsolutePath())
    assertThrows<ExecutionException> { changeOwnershipOfVolume(runtime, missing, null, "app", "1000", PROJECT, "/data", PROJECT) }
  }
}
