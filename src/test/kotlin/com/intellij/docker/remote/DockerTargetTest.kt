/*
 * Runs Docker targets against a live engine and a test registry. A pulled image is introspected
 * and runs a command in a container, and image variables with awkward characters come back whole.
 * A target without an image tag fails validation, and pulling an absent image fails. Class setup
 * pushes busybox to the registry under a test name, removes the local copy so the target has to
 * pull it, and registers a Docker remote server. Teardown removes the image and the server.
 */
package com.intellij.docker.remote

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.REGISTRY
import com.intellij.docker.agent.TEST_LABEL
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.removeTestObjects
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.remote.run.runtime.DockerExecProcess
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetIntrospectable
import com.intellij.docker.remote.run.target.prepare.PullImageOperation
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import java.nio.file.Files
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerTargetTest {
  companion object {
    private const val IMAGE = "$REGISTRY/run-test/busybox:latest"
    /**
     * Uses DOCKER_HOST, or the local socket when that variable is unset.
     */
    private val account = DockerCloudConfiguration(System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock")

    /** The registry holds the image, the engine does not: the target has to pull it. */
    @JvmStatic
    @BeforeAll
    fun pushImage() {
      val agent = connectTestAgent()
      // Tagging, pushing, then removing the local tag leaves the image only in the registry.
      agent.dockerClient.tagImageCmd("busybox:latest", "$REGISTRY/run-test/busybox", "latest").exec()
      agent.dockerClient.pushImageCmd(IMAGE).start().awaitCompletion()
      agent.dockerClient.removeImageCmd(IMAGE).exec()
      agent.disconnect()
      // server is initialized with the companion object, before JUnit calls this method, even
      // though it is declared below.
      RemoteServersManager.getInstance().addServer(server)
    }

    private val server = RemoteServerImpl("Docker", DockerCloudType.getInstance(), account)

    @JvmStatic
    @AfterAll
    fun removeImage() {
      val agent = connectTestAgent()
      // runCatching ignores a failure, for example when the image is already gone.
      runCatching { agent.dockerClient.removeImageCmd(IMAGE).exec() }
      agent.disconnect()
      RemoteServersManager.getInstance().removeServer(server)
    }
  }

  @Test
  fun `a pulled image is introspected and runs a command in a container`() {
    val docker = RemoteDockerRuntime.create(account, null)
    // The pull runs as a future, bounded here to two minutes. !! fails the test on a null image.
    val image = PullImageOperation(docker, IMAGE, TtySink.NULL).perform(null).get(2, TimeUnit.MINUTES)!!
    assertTrue(IMAGE in image.imageRepoTags)

    val introspectable = DockerTargetIntrospectable(docker, image, TtySink.NULL)
    // The script runs in the image and its trimmed stdout is compared. shutdown ends the
    // introspection afterwards.
    assertEquals("introspected", introspectable.promiseExecuteScript(listOf("echo", "introspected")).get().stdout.trim())
    introspectable.shutdown()

    // The container starts from the pulled image id. Its shell prints a line and exits with 3,
    // with a TTY attached.
    val config = DockerDeploymentConfig.FromTag(image.imageId, runConfig = DockerDeploymentConfig.ForContainer {
      withCmd("sh", "-c", "echo hello from the target; exit 3").withTty(true)
    })
    val process = DockerExecProcess.Factory.startProcessWithRemove(docker, config)
    assertTrue(process.inputStream.bufferedReader().readText().contains("hello from the target"))
    // The container's exit code 3 must come back through waitFor.
    assertEquals(3, process.waitFor())
  }

  @Test
  fun `image variables with spaces, brackets or quotes are introspected whole`() {
    val context = Files.createTempDirectory("demo-env")
    // The ENV values hold a space, backslash escapes, brackets, escaped quotes and an equals sign.
    // The label lets removeTestObjects find what this test creates.
    Files.writeString(context.resolve("Dockerfile"), "FROM busybox:latest\nLABEL $TEST_LABEL=1\nENV PATH=\"/opt/my tools/bin:/usr/bin:/bin\" PS1=\"[\\u \\W]\\$ \" E=\"list[0]\" Q=\"say \\\"hi\\\"\" X=a=b\n")
    val agent = connectTestAgent()
    // awaitImageId blocks until the build ends.
    val imageId = agent.dockerClient.buildImageCmd(context.toFile()).start().awaitImageId()
    try {
      val docker = RemoteDockerRuntime.create(account, null)
      val introspectable = DockerTargetIntrospectable(docker, docker.findImageByNameOrId(imageId)!!, TtySink.NULL)
      assertEquals("/opt/my tools/bin:/usr/bin:/bin", introspectable.promiseEnvironmentVariable("PATH").get(1, TimeUnit.MINUTES))
      assertEquals("list[0]", introspectable.promiseEnvironmentVariable("E").get(1, TimeUnit.MINUTES))
      // Escaped quotes must come back as plain quotes, with the outer quotes removed.
      assertEquals("say \"hi\"", introspectable.promiseEnvironmentVariable("Q").get(1, TimeUnit.MINUTES))
      assertEquals("a=b", introspectable.promiseEnvironmentVariable("X").get(1, TimeUnit.MINUTES))
    }
    finally {
      // The introspection container (labelled as its image is) is removed here, not by shutdown(), which does it later.
      agent.removeTestObjects()
    }
  }

  @Test
  fun `a target needs an image to pull`() {
    val target = DockerTargetEnvironmentConfiguration()
    // With pull mode chosen and no tag set, validation has nothing to pull.
    target.values.buildNotPull = false
    val e = assertThrows<RuntimeConfigurationException> { target.validateConfiguration() }
    assertEquals("An image tag to pull is required", e.message)
  }

  @Test
  fun `an image the registry does not have is not prepared`() {
    val docker = RemoteDockerRuntime.create(account, null)
    // get wraps the pull failure in an ExecutionException.
    assertThrows<ExecutionException> { PullImageOperation(docker, "$REGISTRY/run-test/no-such:latest", TtySink.NULL).perform(null).get(1, TimeUnit.MINUTES) }
  }
}
