/*
 * Runs a docker CLI wrapper against real and scripted executables. The first test needs an engine
 * at DOCKER_HOST. It checks the version and current context, then builds a tagged image from a
 * temporary Dockerfile and inspects its labels and history. It then runs a container and execs
 * into it, and removes both in a finally block before expecting an inspect of the removed image to
 * fail. The second test needs no engine: a shell script named docker records its arguments and
 * standard input, so the login call can be checked.
 */
package com.intellij.docker.agent.cli

import com.intellij.docker.agent.util.Version
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The docker CLI through the process layer, against the engine at DOCKER_HOST. */
class DockerCliTest {
  private val cli = LocalDockerCliFacade().docker()

  @Test
  fun `docker CLI version, contexts, build, inspect, history, exec and rmi`(@TempDir dir: File) = runBlocking {
    // Skips rather than fails when DOCKER_HOST is unset or blank, since every later step talks to
    // a live engine.
    assumeTrue(!System.getenv("DOCKER_HOST").isNullOrBlank(), "needs the engine: DOCKER_HOST")
    assertTrue(cli.version() >= Version(20, 10, 0))
    // single throws unless exactly one context is marked current.
    assertEquals(System.getenv("DOCKER_HOST"), cli.contextsLs().single { it.Current }.DockerEndpoint)

    // The process id in the tag and container name keeps runs sharing one engine from clashing.
    val tag = "cli-test-${ProcessHandle.current().pid()}:1"
    File(dir, "Dockerfile").writeText("FROM busybox:latest\nRUN echo built > /built\nLABEL purpose=cli-test\n")
    val build = cli.build(listOf("-t", tag, dir.path)).await()
    assertEquals(0, build.exitCode, build.stdErr.joinToString("\n"))
    val container = "cli-test-${ProcessHandle.current().pid()}"
    try {
      assertTrue(cli.inspect("image", tag).contains("\"purpose\": \"cli-test\""))
      assertEquals("map[purpose:cli-test]", cli.inspect("image", tag, ".Config.Labels"))
      assertTrue(cli.history(tag).any { it.CreatedBy!!.contains("echo built") })

      cli.run("run", "-d", "--name", container, tag, "sleep", "60") {}
      // The shell writes one line to each stream and exits 3, so the result must carry the nonzero
      // code instead of throwing.
      val result = cli.execAsyncWithResult(listOf("exec", container, "sh", "-c", "cat /built; echo oops >&2; exit 3")).await()
      assertEquals(ProcessResult(3, listOf("built"), listOf("oops")), result)

      // the working directory is one inside the container: the host has no such folder
      cli.run("exec", container, "mkdir", "/only-in-container") {}
      val exec = cli.execInContainer(container, listOf("pwd"), user = "nobody", workDirectory = "/only-in-container")
      assertEquals("/only-in-container", exec.process.inputStream.reader().readText().trim())
      assertEquals(0, exec.await())
    }
    finally {
      // Inside finally so cleanup happens even when an assertion fails; -f also removes the
      // still-sleeping container.
      cli.execAsync(listOf("rm", "-f", container)).await()
      cli.rmi(tag)
    }
    // The image was removed just above, so inspect must throw with docker's exit code 1 and its
    // error text.
    val failure = assertThrows<Cli.ExitCodeException> { runBlocking { cli.inspect("image", tag) } }
    assertEquals(1, failure.exitCode)
    assertTrue(failure.message!!.contains("No such image"), failure.message)
  }

  @Test
  fun `login hands the password on standard input, not in the arguments`(@TempDir dir: File) = runBlocking {
    val exe = File(dir, "docker").apply {
      // Standard input is saved only when --password-stdin appears among the arguments.
      writeText("#!/bin/sh\necho \"\$@\" > $dir/args\ncase \"\$*\" in *--password-stdin*) cat > $dir/stdin ;; esac\n")
      setExecutable(true)
    }
    LocalDockerCli(exe.path).login("registry.test:5000", "me", "s3cret")
    assertEquals("login -u=me --password-stdin registry.test:5000", File(dir, "args").readText().trim())
    assertEquals("s3cret", File(dir, "stdin").readText())
  }
}
