/*
 * Runs the compose helpers against the engine at DOCKER_HOST and is skipped when that is unset or
 * blank. composeConfig parses a compose file into the model, and execComposeCommand brings a
 * project up. getComposeData then reads service, project, folder, files and version back from the
 * labels of the container compose made. down runs in a finally block, so the project's containers
 * go even when a check fails.
 */
package com.intellij.docker.agent.compose

import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.util.COMPOSE_PROJECT_LABEL_KEY
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.DockerComposeVersion
import com.intellij.docker.agent.util.Version
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.execComposeCommand
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.getServiceNames
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.docker.agent.util.resolveFiles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.IOException

/** Compose config into the model, a compose project run with `docker compose -f … -p … up`, and its labels. */
class DockerComposeUtilsTest {
  /**
   * One local CLI facade serves both the compose calls and the agent's auth provider.
   */
  private val facade = LocalDockerCliFacade()
  private val cli = facade.docker()

  @Test
  fun `compose config with profiles, up and the compose data of its container`(@TempDir dir: File) = runBlocking {
    assumeTrue(!System.getenv("DOCKER_HOST").isNullOrBlank(), "needs the engine: DOCKER_HOST")
    val file = File(dir, "compose.yml")
    file.writeText("""
      services:
        web:
          image: busybox:latest
          command: ["sleep", "60"]
        debug:
          image: busybox:latest
          profiles: ["dbg"]
          depends_on: [web]
    """.trimIndent())

    val config = cli.composeConfig(listOf(file.path), dir.path)
    // With no project name given, the config's name is the folder's name in lower case.
    assertEquals(dir.name.lowercase(), config.name)
    // A service limited to a profile is listed too: debug is only in dbg.
    assertEquals(setOf("web", "debug"), config.getServiceNames())
    assertEquals("busybox:latest", config.services.getValue("debug").image)

    // The process id keeps this run's project apart from others on the same engine.
    val project = "a21-${ProcessHandle.current().pid()}"
    // absent.yml is listed but not on disk, and the files resolved from the container hold only
    // compose.yml.
    val data = DockerComposeData("web", project, dir.path, setOf(file.path, File(dir, "absent.yml").path), DockerComposeVersion(Version(2, 0, 0)))
    try {
      // Starts only web, detached.
      data.execComposeCommand(cli, "up", "-d", "web")
      // A separate agent lists the containers so the one compose made can be found by label.
      val agent = DockerAgentImpl(CoroutineScope(SupervisorJob() + Dispatchers.Default))
      agent.connect(DockerAgentConfig(System.getenv("DOCKER_HOST")), facade) { path -> DockerAuthProvider.Default(facade, path) }
      try {
        // single fails unless exactly one container carries this run's project label.
        val container = agent.obtainContainers().getOrThrow().single { it.containerLabels[COMPOSE_PROJECT_LABEL_KEY] == project }
        val recovered = container.getComposeData()!!
        // Service, project, working folder and files all come back from the container.
        assertEquals(listOf("web", project, dir.path, setOf(file.toPath())), listOf(recovered.service, recovered.project, recovered.workingDir, recovered.resolveFiles()))
        assertTrue(recovered.version is DockerComposeVersion && recovered.version.isComposeFilesLabelSupported())
      }
      finally {
        agent.disconnect()
      }
    }
    finally {
      // -t 0 stops the containers without a grace period.
      data.execComposeCommand(cli, "down", "-t", "0")
    }

    // An unclosed flow sequence makes the YAML invalid, and composeConfig reports that as
    // IOException.
    File(dir, "broken.yml").writeText("services: [")
    assertThrows<IOException> { runBlocking { cli.composeConfig(listOf(File(dir, "broken.yml").path)) } }
    // Makes the block's result Unit, so the test method returns nothing rather than the caught
    // exception.
    Unit
  }
}
