/*
 * Builds compose command lines with the sub-command builders and checks the text of their
 * parameters, environment and working directory. Each builder is a fluent chain ended by a
 * suspending build, run here in runBlocking. Global options such as files, project, compatibility
 * and profiles come before the sub-command name. The sub-command's own flags follow, and services
 * and the command come last.
 */
package com.intellij.docker.agent.compose

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeExecCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposePullCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRestartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRmCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRunCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStopCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeUpCliBuilder
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.compose.cli.DockerComposeBuildCliBuilder
import com.intellij.docker.compose.cli.ProgressFlag
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Path

/** The command lines of the compose sub-commands, built from their options. */
class DockerComposeCliBuildersTest {
  /**
   * Two compose files, whose order is kept in the -f options.
   */
  private val files = listOf(Path.of("/p/compose.yml"), Path.of("/p/override.yml"))

  /**
   * Works for any builder: it adds the shared files and project name, builds, and joins the
   * parameters with spaces.
   */
  private fun <T : AbstractDockerComposeCmdCliBuilder<T>> T.line(): String =
    runBlocking { withFiles(files).withProjectName("demo").build() }.parameters.joinToString(" ")

  @Test
  fun `compose command lines`() {
    // One -f per file in list order, then -p with the project name.
    val head = "-f /p/compose.yml -f /p/override.yml -p demo"
    // withExitCodeFrom also adds --abort-on-container-exit, and withServiceScaled gives --scale
    // web=2. The extra sub-command options go in verbatim before the services.
    assertEquals("$head --compatibility --profile dev up --force-recreate -d --timeout 5 --exit-code-from web --abort-on-container-exit --scale web=2 --no-log-prefix --quiet-pull web db",
                 DockerComposeUpCliBuilder().withCompatibilityMode(true).withProfiles(listOf("dev")).withForceRecreate(true).withDetached()
                   .withTimeout(5).withExitCodeFrom("web").withServiceScaled("web", 2).withNoLogPrefix()
                   .withSubcommandOptions(listOf("--quiet-pull")).withServices("web", "db").line())
    // withRemoveImages(local) prints --rmi local, and the timeout comes last.
    assertEquals("$head down --rmi local --remove-orphans --volumes --timeout 3",
                 DockerComposeDownCliBuilder().withRemoveImages(DockerComposeDownCliBuilder.ImageKind.local).withRemoveOrphans().withRemoveVolumes().withTimeout(3).line())
    assertEquals("$head start web", DockerComposeStartCliBuilder().withServices("web").line())
    // withTimeout(10) adds nothing to stop's line, while restart below prints --timeout 1.
    assertEquals("$head stop web", DockerComposeStopCliBuilder().withServices("web").withTimeout(10).line())
    assertEquals("$head restart --timeout 1 web", DockerComposeRestartCliBuilder().withTimeout(1).withServices("web").line())
    // withVolumes prints the short -v here.
    assertEquals("$head rm --force --stop -v web", DockerComposeRmCliBuilder().withForce().withStop().withVolumes().withServices("web").line())
    assertEquals("$head pull --ignore-pull-failures --quiet web", DockerComposePullCliBuilder().withIgnorePullFailures().withQuiet().withServices("web").line())
    // The runtime environment becomes -e A=1. The service and then the command's arguments come
    // last.
    assertEquals("$head exec -d -w /app -T -e A=1 web ls -l",
                 DockerComposeExecCliBuilder().withDetached().withWorkingDir("/app").withSubcommandOptions(listOf("-T"))
                   .withRuntimeEnvironment(mapOf("A" to "1")).withService("web").withCmd(arrayOf("ls", "-l")).line())
    assertEquals("$head run -d --rm --no-deps --name one --entrypoint /bin/sh -p 127.0.0.1:8080:80 -p 53/udp web -c true",
                 DockerComposeRunCliBuilder().withDetached().withRemove().withNoDeps().withContainerName("one").withEntrypoint("/bin/sh")
                   .withPublishPorts(listOf(DockerComposePort("127.0.0.1", 8080, 80, DockerComposePort.Protocol.TCP),
                                            DockerComposePort(null, null, 53, DockerComposePort.Protocol.UDP)))
                   .withService("web").withCmd(arrayOf("-c", "true")).line())
    // Build options print in the order of the calls, before the service.
    assertEquals("$head build --build-arg V=1 --no-cache --progress plain --pull web",
                 DockerComposeBuildCliBuilder().withBuildArg("V", "1").withNoCache().withProgress(ProgressFlag.plain).withPull().withServices("web").line())
  }

  @Test
  fun `environment and working directory of a compose command`() {
    // Feeds an empty env file path, a docker host that clashes with DOCKER_HOST in the
    // environment, and an empty project name.
    val data = runBlocking {
      DockerComposeStartCliBuilder().withFiles(files).withEnvFiles(listOf("", "/p/.env")).withDockerHost("tcp://127.0.0.1:2375")
        .withEnvironment(mapOf("DOCKER_HOST" to "unix:///other.sock", "A" to "1")).withProjectName("").build()
    }
    // The empty env file path is dropped and the real one goes first as --env-file. An empty
    // project name adds no -p.
    assertEquals("--env-file /p/.env -f /p/compose.yml -f /p/override.yml start", data.parameters.joinToString(" "))
    // withDockerHost wins over DOCKER_HOST from withEnvironment; other variables are kept.
    assertEquals(mapOf("DOCKER_HOST" to "tcp://127.0.0.1:2375", "A" to "1"), data.environment)
    assertEquals(CommandLineData.ParentEnvironmentType.NONE, data.parentEnvironmentType)
    // The working directory is the folder of the compose files, /p.
    assertEquals("/p", data.workDirectory)
  }
}
