/*
 * Builds devcontainers from resource projects with BuildDevcontainerFromLocalDataWithMountSources
 * and checks the resulting containers by inspection and by exec. up copies a project into the
 * class-wide temp folder and runs DevcontainerBuildingFacade inside the terminal pipe's context.
 * It then waits for the agent scope's child jobs and wraps the found container as a Devcontainer.
 * A daemon thread drains the pipe into a buffer for the checks on lifecycle output. All tests
 * share the temp folder, so a project copied once is reused and built again in place. The AfterAll
 * cleanup removes containers, images and the cache volume made from it.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.readFileContent
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import java.nio.file.Files
import java.nio.file.Path
import kotlin.concurrent.thread
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/** Devcontainers built from the devcontainer.json files of src/test/resources/devcontainers, on the engine at DOCKER_HOST. */
class DevcontainerBuildTest {
  /**
   * Each test instance connects its own agent.
   */
  private val agent: DockerAgentImpl = connectTestAgent()
  /**
   * The pipe is used as a coroutine context element, so output written during the build reaches
   * its terminalOutput.
   */
  private val pipe = DockerTerminalPipe.WithTty(CoroutineScope(SupervisorJob() + Dispatchers.Default))
  /**
   * StringBuffer, because the reader thread appends while the test reads.
   */
  private val output = StringBuffer()
  /**
   * forEachLine ends only when the pipe closes, which the lifecycle test does before checking the
   * output.
   */
  private val reader = thread(isDaemon = true) { pipe.terminalOutput.reader().forEachLine { output.appendLine(it) } }

  /** The project [name] copied to a temporary folder, its devcontainer built through the facade, its lifecycle commands awaited. */
  private fun up(name: String): Devcontainer = runBlocking {
    val project = tempDir.resolve(name)
    // Copying only when absent lets a second up reuse the folder, and lets a test write its own
    // project before up.
    if (!project.exists()) copyProject(name, project)
    val strategy = BuildDevcontainerFromLocalDataWithMountSources(
      agent, DevcontainerBuildStrategy.LocalBuildData(project.resolve(".devcontainer/devcontainer.json"), project, mount = true), "/workspaces")
    val devcontainer = withContext(pipe) { DevcontainerBuildingFacade.buildDevcontainer(strategy, agent) { it } }
    // Lifecycle commands run as child jobs of the agent's scope. Joining them lets their effects
    // show before the checks.
    agent.scope.coroutineContext[Job]!!.children.toList().joinAll()
    // The container is looked up again after those jobs, so its inspection is current.
    agent.findContainer(devcontainer.containerId).getOrThrow().asDevcontainer()!!
  }

  private fun copyProject(name: String, target: Path) {
    // Path.of on the resource URI needs the resources as plain files on disk.
    val source = Path.of(javaClass.getResource("/devcontainers/$name")!!.toURI())
    // Files.walk lists each folder before its contents, and the root maps to the target itself, so
    // every folder exists before its files are copied.
    Files.walk(source).forEach { Files.copy(it, target.resolve(source.relativize(it).toString())) }
  }

  private fun Devcontainer.shell(command: String, user: String? = null): String = runBlocking {
    // Runs the command through sh -c, as the given user or the default one when null. It returns
    // stdout lines joined and trimmed.
    agentContainer.execCommand("sh", "-c", command, user = user).await().stdOut.joinToString("\n").trim()
  }

  @Test
  fun `an image devcontainer runs with the model's settings, its host config, and is replaced on the next build`() {
    val devcontainer = up("image")
    val container = devcontainer.agentContainer
    val project = tempDir.resolve("image")
    assertTrue(devcontainer.isRunning())
    // The workspace path is the mount target plus the project folder's name.
    assertEquals("/workspaces/image", devcontainer.workspacePath)
    assertEquals("demo-image", devcontainer.presentableName)
    // The sources label holds the host project folder; the cleanup selects containers by it.
    assertEquals(project.toString(), container.containerLabels[Devcontainer.IDEA_DEVCONTAINER_SOURCES_PATH_LABEL])
    assertEquals("demo-image", container.info!!.inspection.config.hostName)
    // The escaped $ leaves the expansion to the container's shell rather than to Kotlin.
    assertEquals("image", devcontainer.shell("echo \$FROM_CONTAINER_ENV"))
    assertEquals(DevcontainerPaths.HOST_CONFIG_PATH, devcontainer.shell("echo \$${Devcontainer.CONFIG_PATH_ENV}"))
    // Maps each mount destination to its volume name, or to the host source for binds, so both
    // kinds compare through one map.
    val mounts = container.info!!.inspection.mounts!!.associate { it.destination!!.path to (it.name ?: it.source) }
    assertEquals(project.toString(), mounts["/workspaces/image"])
    assertEquals("demo-devcontainer-cache", mounts["/cache"])
    assertTrue(DevcontainerPaths.DIST_DIR in mounts)
    val config = runBlocking { devcontainer.readConfig() }
    // The config read back from the container keeps the forwarded port keys.
    assertEquals(setOf("8080"), config.forwardPorts!!.keys)

    val next = up("image")
    // The second build makes a new container with the same devcontainer id and removes the old
    // container.
    assertNotEquals(devcontainer.containerId, next.containerId)
    assertEquals(devcontainer.devcontainerId, next.devcontainerId)
    assertTrue(runBlocking { agent.findContainer(devcontainer.containerId) }.getOrNull() == null)
  }

  @Test
  fun `lifecycle commands run on the host and in the container in order, a failing one is reported and the rest still run`() {
    val devcontainer = up("dockerfile")
    // The marker file in the host copy shows a command ran on the host.
    assertTrue(tempDir.resolve("dockerfile/initialized-on-host").exists())
    assertEquals("hello from a build arg", devcontainer.shell("cat /greeting.txt"))
    val log = devcontainer.shell("cat /tmp/lifecycle.log").lines()
    // The last line belongs to post-start and is checked on its own, since it carries a PATH.
    assertEquals(listOf("on-create", "update-content", "post-create-first", "post-create-second"), log.dropLast(1))
    // remoteEnv, with the container's PATH in it, is what the commands see
    val postStart = log.last().split(" ")
    assertEquals(listOf("post-start", "hi"), postStart.take(2))
    // The third word starts with the container's own PATH and contains /opt/demo/bin, so the PATH
    // is extended, not replaced.
    assertTrue(postStart[2].startsWith(devcontainer.shell("echo \$PATH")) && postStart[2].contains(":/opt/demo/bin"), postStart[2])
    // the login shells of the container keep the image's PATH
    assertTrue(devcontainer.shell("cat /etc/profile").contains(". /.jbdevcontainer/env.sh"))
    // Closing the pipe ends the reader's loop, so join returns with all the output gathered.
    pipe.close()
    reader.join(5000)
    assertTrue(output.contains("on-create"), output.toString())
    // The failing command is reported in the terminal output with its exit code.
    assertTrue(output.contains("Command \"exit 5\" failed with exit code 5"), output.toString())
  }

  @Test
  fun `the remote user gets the host user's uid and gid`() {
    val devcontainer = up("uid")
    // UnixSystem gives the uid and gid of the user running the tests.
    val uid = com.sun.security.auth.module.UnixSystem()
    assertEquals("dev", runBlocking { devcontainer.remoteUser() })
    assertEquals("${uid.uid} ${uid.gid}", devcontainer.shell("echo $(id -u) $(id -g)", user = "dev"))
    // Matching the uid derives an image whose name ends in "-uid".
    assertTrue(devcontainer.agentContainer.getImageName().endsWith("-uid"), devcontainer.agentContainer.getImageName())
  }

  @Test
  fun `an existing devcontainer is started while running, stopped, started, its host config patched, and deleted`() {
    val built = up("image")
    val container = runBlocking { agent.findContainer(built.containerId).getOrThrow() }
    assertTrue(container.isDevcontainer())
    val devcontainer = container.asDevcontainer()!!
    assertTrue(devcontainer is DockerDevcontainer)
    // Reads the running state fresh from the engine on each call.
    fun running() = runBlocking { agent.findContainer(built.containerId).getOrThrow().info!!.isRunning }
    runBlocking {
      assertTrue(devcontainer.shouldStopAfterShutdown())
      // starting a running devcontainer leaves it running
      devcontainer.start()
      assertTrue(running())
      devcontainer.stop()
      assertFalse(running())
      devcontainer.start()
      assertTrue(running())
      // A built devcontainer has no connection params until its config file is changed.
      assertNull(devcontainer.getConnectionParams())
      // modifyConfigFile rewrites the stored config through copy, and forwardPorts survives, as
      // the next check shows.
      devcontainer.modifyConfigFile { it.copy(connectionParams = mapOf("port" to "5990")) }
      assertEquals(mapOf("port" to "5990"), devcontainer.getConnectionParams())
      assertEquals(setOf("8080"), devcontainer.readConfig().forwardPorts!!.keys)
      devcontainer.delete()
      // delete removes the container from the engine too.
      assertTrue(agent.findContainer(built.containerId).getOrNull() == null)
    }
  }

  @Test
  fun `a name in runArgs names the container`() {
    // This project exists only in the temp folder, so up skips copying it.
    tempDir.resolve("named/.devcontainer").createDirectories().resolve("devcontainer.json")
      .writeText("""{ "image": "busybox:latest", "runArgs": ["--name", "demo-named"] }""")
    // The engine reports container names with a leading slash.
    assertEquals("/demo-named", up("named").agentContainer.info!!.inspection.name)
  }

  @Test
  fun `a Dockerfile that fails to build fails the build and leaves no container`() {
    // The build error carries the engine's message for the failing step.
    val error = assertThrows<Exception> { up("broken") }
    assertTrue(error.message!!.contains("returned a non-zero code: 3"), error.message)
    // Looks through all containers, stopped ones included, by the presentable name label.
    val left = agent.dockerClient.listContainersCmd().withShowAll(true).exec()
      .filter { it.labels[Devcontainer.IDEA_DEVCONTAINER_PRESENTABLE_NAME_LABEL] == "demo-broken" }
    assertTrue(left.isEmpty())
  }

  /**
   * Static, so that AfterAll can reach the temp folder; one folder serves the whole class.
   */
  companion object {
    /** The projects of this run: what the cleanup removes is what was built from them. */
    @field:TempDir
    lateinit var tempDir: Path

    @JvmStatic
    @AfterAll
    fun removeDevcontainers() {
      // A fresh agent, since the test instances' agents aren't reachable from a static method.
      val agent = connectTestAgent()
      val client = agent.dockerClient
      // Only containers whose sources path lies under this run's temp folder are removed.
      client.listContainersCmd().withShowAll(true).withLabelFilter(listOf(Devcontainer.IDEA_DEVCONTAINER_SOURCES_PATH_LABEL)).exec()
        .filter { it.labels[Devcontainer.IDEA_DEVCONTAINER_SOURCES_PATH_LABEL]!!.startsWith(tempDir.toString()) }
        .forEach { client.removeContainerCmd(it.id).withForce(true).exec() }
      // the engine's builder keeps the container of the step that failed
      client.listContainersCmd().withShowAll(true).exec().filter { it.command.orEmpty().contains("demo-broken") }
        .forEach { client.removeContainerCmd(it.id).withForce(true).exec() }
      // Images built for the demo projects are found by tag prefix, and removal errors are
      // ignored.
      client.listImagesCmd().exec().filter { image -> image.repoTags.orEmpty().any { it.startsWith("jb-devcontainer-demo-") } }
        .forEach { runCatching { client.removeImageCmd(it.id).withForce(true).exec() } }
      // the uid image of the uid project's image
      runCatching { client.removeImageCmd("jb-${com.intellij.docker.agent.util.MD5.getHash("jb-devcontainer-demo-uid:latest")}-uid").withForce(true).exec() }
      // The cache volume mounted at /cache by the image project.
      runCatching { client.removeVolumeCmd("demo-devcontainer-cache").exec() }
      // Disconnects only after every removal.
      agent.disconnect()
    }
  }
}
