/*
 * Integration tests that build compose-based dev containers from resource projects, with the
 * sources mounted. up copies a resource project into the temp dir, lets the test edit the copy,
 * builds through DevcontainerBuildingFacade, waits for the agent's background jobs and reads the
 * container again. services and assertServices look up the containers of a compose project by
 * label, to check which services run after build, stop, start and delete. removeProjects takes
 * down both compose projects after all tests.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.writeText
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/** Compose devcontainers built from src/test/resources/devcontainers/compose*, on the engine at DOCKER_HOST with docker compose. */
class DockerComposeDevcontainerTest {
  /**
   * JUnit fills this before each test, and each test gets its own instance and directory.
   */
  @TempDir
  lateinit var tempDir: Path

  /**
   * Connected each time a test instance is created.
   */
  private val agent: DockerAgentImpl = connectTestAgent()

  /**
   * into names the target directory, so one resource can be copied several times into one temp
   * dir; change edits the copy before the build.
   */
  private fun up(name: String, into: String = name, change: (Path) -> Unit = {}): Devcontainer = runBlocking {
    // The !! fails the test at once if the resource folder is missing from the classpath.
    val source = Path.of(javaClass.getResource("/devcontainers/$name")!!.toURI())
    val project = tempDir.resolve(into)
    // Files.walk lists a directory before its children, so each directory exists before files are
    // copied into it; Files.copy fails on an existing target, so into must differ between calls.
    Files.walk(source).forEach { Files.copy(it, project.resolve(source.relativize(it).toString())) }
    change(project)
    val strategy = BuildDevcontainerFromLocalDataWithMountSources(
      agent, DevcontainerBuildStrategy.LocalBuildData(project.resolve(".devcontainer/devcontainer.json"), project, mount = true), "/workspaces")
    val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(strategy, agent) { it }
    // The build can leave child jobs in the agent's scope; joining them keeps assertions from
    // racing with that work, and the !! requires that the scope has a Job.
    agent.scope.coroutineContext[Job]!!.children.toList().joinAll()
    // The container is looked up again so the returned devcontainer reflects its state after those
    // jobs.
    agent.findContainer(devcontainer.containerId).getOrThrow().asDevcontainer()!!
  }

  /** The project's containers by service, with whether each runs. */
  private fun services(project: String) = agent.dockerClient.listContainersCmd().withShowAll(true)
    .withLabelFilter(mapOf("com.docker.compose.project" to project)).exec()
    .associate { it.labels["com.docker.compose.service"] to (it.state == "running") }

  /** The engine lists a stopped container as such a moment after compose has stopped it. */
  private fun assertServices(expected: Map<String, Boolean>, project: String) {
    // Polls every 100 ms for up to 5 s, then asserts once more so a timeout reports the actual
    // map.
    val until = System.currentTimeMillis() + 5000
    while (services(project) != expected && System.currentTimeMillis() < until) Thread.sleep(100)
    assertEquals(expected, services(project))
  }

  @Test
  fun `a compose devcontainer runs its service with the override's settings and its run services, and stops, starts and is deleted through compose`() {
    val devcontainer = up("compose") as DockerComposeDevcontainer
    val info = devcontainer.agentContainer.info!!.inspection
    // db runs as well, since the model lists it among its run services.
    assertEquals(mapOf("app" to true, "db" to true), services("devcontainer-compose"))
    assertEquals("devcontainer-compose", devcontainer.presentableName)
    assertEquals("/workspaces/compose", devcontainer.workspacePath)
    assertEquals(listOf("/bin/sh"), info.config.entrypoint!!.toList())
    // The env list is the failure message, so a mismatch shows what the container got.
    assertTrue(info.config.env!!.toList().containsAll(listOf("FROM_CONTAINER_ENV=compose", "FROM_EXTRA_FILE=yes")), info.config.env!!.toList().toString())
    // A named volume is keyed by its name and a bind mount by its host path.
    val mounts = info.mounts!!.associate { it.destination!!.path to (it.name ?: it.source) }
    assertEquals(tempDir.resolve("compose").toString(), mounts["/workspaces/compose"])
    assertEquals("devcontainer-compose-cache", mounts["/cache"])
    // After the build the copied .devcontainer folder holds exactly these entries, so nothing
    // generated was left beside the project's files.
    assertEquals(listOf("Dockerfile", "devcontainer.json", "docker-compose.extra.yml"),
                 tempDir.resolve("compose/.devcontainer").listDirectoryEntries().map { it.fileName.toString() }.sorted())
    // Each start of the container adds a line to the log, so two lines after one stop and start
    // show that the command ran both times.
    fun started() = runBlocking { devcontainer.agentContainer.execCommand("cat", "/tmp/started.log").await().stdOut.filter { it.isNotBlank() } }
    runBlocking {
      assertTrue(devcontainer.shouldStopAfterShutdown())
      devcontainer.stop()
      assertServices(mapOf("app" to false, "db" to false), "devcontainer-compose")
      devcontainer.start()
      // start can also leave child jobs, so they are joined before the services are checked.
      agent.scope.coroutineContext[Job]!!.children.toList().joinAll()
      assertServices(mapOf("app" to true, "db" to true), "devcontainer-compose")
      assertEquals(listOf("started", "started"), started())
      // Only the devcontainer's own service goes away; the run service db keeps running.
      devcontainer.deleteOnlyDevcontainer()
      assertServices(mapOf("db" to true), "devcontainer-compose")
    }
  }

  @Test
  fun `a devcontainer of one compose file and an image service runs the service's own command and is deleted through compose`() {
    val devcontainer = up("compose-single")
    assertEquals(mapOf("box" to true), services("devcontainer-compose-single"))
    // without overrideCommand, the service runs its own command
    assertEquals(listOf("sleep", "infinity"), devcontainer.agentContainer.info!!.inspection.config.cmd!!.toList())
    runBlocking { devcontainer.delete() }
    // delete removes every container of the project, not only the devcontainer's service.
    assertServices(emptyMap(), "devcontainer-compose-single")
  }

  @Test
  fun `a service that no compose file names, or a compose file that does not exist, fails the build`() {
    fun failure(into: String, model: String): String {
      // Each call copies into its own folder and replaces devcontainer.json with the given text
      // before the build.
      val error = assertThrows<Exception> { up("compose-single", into) { it.resolve(".devcontainer/devcontainer.json").writeText(model) } }
      // Joining the messages of the whole cause chain lets the checks find text that the error
      // wraps at any depth.
      return generateSequence<Throwable>(error) { it.cause }.joinToString(" / ") { it.message.orEmpty() }
    }
    val unknownService = failure("unknown-service", """{"dockerComposeFile": "docker-compose.yml", "service": "nope"}""")
    assertTrue(unknownService.contains("Cannot find nope in the docker compose config"), unknownService)
    val missingFile = failure("missing-file", """{"dockerComposeFile": ["docker-compose.yml", "missing.yml"], "service": "box"}""")
    assertTrue(missingFile.contains("missing.yml: no such file or directory"), missingFile)
    // A failed build leaves no container of the project behind.
    assertEquals(emptyMap<String?, Boolean>(), services("devcontainer-compose-single"))
  }

  companion object {
    @JvmStatic
    @AfterAll
    fun removeProjects() {
      for (project in listOf("devcontainer-compose", "devcontainer-compose-single")) {
        // -v also removes the project's volumes and --rmi local its images without a custom tag;
        // the exit code is not checked.
        ProcessBuilder("docker", "compose", "-p", project, "down", "-v", "--rmi", "local").inheritIO().start().waitFor()
      }
    }
  }
}
