/*
 * Exercises exec, attach, log and copy calls of DockerAgentContainer against a real engine, using
 * busybox containers from container() and reading output through Reader. Reader drains a stream on
 * a daemon thread so a test can wait, with a timeout, for some text or for the stream's end. Every
 * container carries the class label, so cleanUp force-removes them all once the tests are done.
 * The per-class lifecycle keeps one agent for all tests.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.remote.attachStreams
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.lastMessageTimestamp
import com.intellij.docker.agent.util.TarArchiveEntriesOwnershipStrategy
import com.intellij.docker.agent.util.asTarInputStream
import com.intellij.docker.agent.util.copyRegularFileToContainer
import com.intellij.docker.agent.util.safeGetOwnershipStrategy
import com.intellij.docker.agent.util.tarEntries
import com.intellij.docker.agent.util.untar
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.createTempDirectory
import kotlin.io.path.exists
import kotlin.io.path.getPosixFilePermissions
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.setPosixFilePermissions
import kotlin.io.path.walk
import kotlin.io.path.writeText
import kotlinx.coroutines.coroutineScope
import org.junit.jupiter.api.Assertions.assertSame
import com.intellij.docker.agent.util.toDockerMessage
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/** Exec, attach, logs and copies through the agent, against the engine at DOCKER_HOST (scripts/engine.sh starts it). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DockerAgentExecTest {
  private val label = "com.intellij.docker.agent.exec-test"

  private val agent = connectTestAgent()
  private val client: DockerClient = agent.dockerClient

  /** A started busybox container with the test label, running [cmd]. */
  private fun container(vararg cmd: String, user: String? = null, stdin: Boolean = false): DockerAgentContainer = runBlocking {
    // Stdin is opened and attached only when asked, for the shell the attach tests type into.
    val create = client.createContainerCmd("busybox:latest").withCmd(*cmd).withLabels(mapOf(label to "1"))
      .withStdinOpen(stdin).withAttachStdin(stdin)
    user?.let { create.withUser(it) }
    val id = create.exec().id
    client.startContainerCmd(id).exec()
    agent.findContainer(id).getOrThrow()
  }

  @AfterAll
  fun cleanUp() {
    client.listContainersCmd().withShowAll(true).withLabelFilter(listOf(label)).exec().forEach {
      client.removeContainerCmd(it.id).withForce(true).exec()
    }
    agent.disconnect()
  }

  /** Everything read from [stream] in the background, to wait on. */
  private class Reader(stream: InputStream) {
    /**
     * StringBuffer, since the reader thread appends while the test thread reads.
     */
    private val text = StringBuffer()
    /**
     * A daemon thread, so a stream that never ends cannot keep the JVM alive; every line is stored
     * with a newline, even a last one that had none.
     */
    private val reader = thread(isDaemon = true) { stream.bufferedReader().use { r -> r.forEachLine { text.append(it).append('\n') } } }

    /**
     * Polls every 50 ms for up to 10 s, then returns all text so far, failing the test if part
     * never came.
     */
    fun waitFor(part: String): String {
      val end = System.currentTimeMillis() + 10_000
      while (part !in text && System.currentTimeMillis() < end) Thread.sleep(50)
      return text.toString().also { assertTrue(part in it, "'$part' not in: $it") }
    }

    /** All the text, once the stream has ended. */
    fun whole(): String {
      // The thread ends only when the stream closes; after 10 s the test fails instead of hanging.
      reader.join(10_000)
      assertFalse(reader.isAlive, "the stream did not end: $text")
      return text.toString()
    }
  }

  private fun DockerTerminalPipe.type(line: String) = terminalInput.apply { write("$line\n".toByteArray()); flush() }

  @Test
  fun `runs a command as a terminal, captured, as streams and as root, and attaches to a container`() = runBlocking<Unit> {
    // Running as nobody makes id -u print 65534 below, whereas execCommandAsRoot prints 0.
    val c = container("sleep", "300", user = "nobody")

    val pipe = c.exec(arrayOf("sh"), workingDir = "/etc", envVars = listOf("GREETING=hi")).await()
    val terminal = Reader(pipe.terminalOutput)
    // The dollar signs are escaped so the container's shell expands them: GREETING, 1+2, pwd from
    // workingDir /etc and the uid give "hi-3 /etc 65534".
    pipe.type("echo \$GREETING-\$((1+2)) \$(pwd) \$(id -u)")
    terminal.waitFor("hi-3 /etc 65534")
    pipe.type("exit")
    terminal.whole()
    assertTrue(pipe.isClosed())

    val script = arrayOf("sh", "-c", "echo out; echo err >&2; exit 3")
    // false gives stdout only; true mixes in stderr in an order not checked, hence the set.
    assertEquals("out\n", c.captureExecOutput(script, false).await().decodeToString())
    assertEquals(setOf("out", "err", ""), c.captureExecOutput(script, true).await().decodeToString().split("\n").toSet())

    // Each stream is split into lines, each list ending with an empty string after the last
    // newline, and the exit code 3 is kept.
    assertEquals(ProcessResult(3, listOf("out", ""), listOf("err", "")), c.execCommand(*script).await())
    // The engine copies the two streams apart, so their order is not kept.
    val redirected = c.execCommand(*script, redirectErrorStream = true).await()
    assertEquals(listOf("", "err", "out"), redirected.stdOut.sorted())
    assertEquals(listOf(""), redirected.stdErr)
    assertEquals(listOf("0", ""), c.execCommandAsRoot("id", "-u").await().stdOut)
    // awaitAndThrowExceptionOnError turns a non-zero exit into a RuntimeException with the code
    // and stderr in its message.
    assertEquals("Exit code: 3, Error: err\n", assertThrows<RuntimeException> { runBlocking { c.execCommand(*script).awaitAndThrowExceptionOnError() } }.message)

    val shell = container("sh", stdin = true)
    // attach() joins the container's main sh, started with stdin open, rather than a new process.
    val attached = shell.attach().await()
    val output = Reader(attached.terminalOutput)
    attached.type("echo attached-\$((2*3))")
    output.waitFor("attached-6")
    attached.close()

    // exit 4 ends the container, so the exit code future completes and both outputs can be read to
    // their end.
    val streams = shell.attachStreams()
    streams.stdin.write("echo streamed; echo oops >&2; exit 4\n".toByteArray())
    assertEquals(4, streams.exitCode.get(10, TimeUnit.SECONDS))
    assertEquals("streamed\n", streams.stdout.readAllBytes().decodeToString())
    assertEquals("oops\n", streams.stderr.readAllBytes().decodeToString())
  }

  @Test
  fun `shows a container's logs with a tail and with timestamps, from where the last log stopped`() = runBlocking<Unit> {
    // The script waits for /go, so the followed log can be opened before four is printed.
    val c = container("sh", "-c", "echo one; echo two; echo three; until [ -f /go ]; do sleep 0.1; done; sleep 1.5; echo four")
    // The log is followed without timestamps from the last two lines, so one is not in the result.
    val followed = Reader(c.showLog(false, 2).await().terminalOutput)
    followed.waitFor("three")
    c.execCommand("touch", "/go").await()
    // After the container stops, the output ends with a Disconnected from the container line
    // wrapped in escape sequences.
    assertEquals("two\nthree\nfour\n\u001B[?25l\u001B[34mDisconnected from the container\u001B[0m\n", followed.whole())

    // The first log ended at "four": a new one starts from that second, and "one" to "three" came 1.5 s before.
    val stamped = Reader(c.showLog(true, 100).await().terminalOutput).whole().substringBefore("\u001B")
    val last = stamped.trim().toDockerMessage()!!
    assertEquals("four", last.message)
    assertEquals(last.timestamp, client.lastMessageTimestamp(c.containerId))
  }

  @Test
  fun `copies tar archives, bytes and files with an owner into a container, and folders and files out of it`() = runBlocking<Unit> {
    val c = container("sleep", "300")
    val local = createTempDirectory("agent-a8")
    val script = local.resolve("run.sh").apply { writeText("#!/bin/sh\necho ran") }
    script.setPosixFilePermissions(PosixFilePermissions.fromString("rwxr-x---"))

    c.copyContentToContainer("hello".toByteArray(), "/tmp/bytes.txt")
    assertEquals("hello", c.readFileContent("/tmp/bytes.txt"))

    coroutineScope { script.asTarInputStream(this, "tools/run.sh").use { c.copyTarArchiveToContainer(it, "/tmp") } }
    assertEquals(listOf("ran", ""), c.execCommand("/tmp/tools/run.sh").await().stdOut)

    // For a user the container knows, the strategy is Explicit with that user's uid and gid; an
    // unknown user gives KeepLocal.
    val owner = c.safeGetOwnershipStrategy("nobody") as TarArchiveEntriesOwnershipStrategy.Explicit
    assertEquals(65534L to 65534L, owner.uid to owner.gid)
    c.copyRegularFileToContainer(script, "/tmp/tools/owned.sh", owner)
    // The copy gets that owner and keeps the local mode: rwxr-x--- is 750 in octal.
    assertEquals(listOf("65534:65534 750", ""), c.execCommand("stat", "-c", "%u:%g %a", "/tmp/tools/owned.sh").await().stdOut)
    assertSame(TarArchiveEntriesOwnershipStrategy.KeepLocal, c.safeGetOwnershipStrategy("no-such-user"))

    // The local folder itself is copied into /tmp/tools, so its run.sh lands under tools/<folder
    // name>/.
    c.copyArchiveToContainerAsync("/tmp/tools", local.toString()).await()
    c.copyFileToContainer(script, "/tmp/tools/copied.sh")
    c.execCommand("ln", "-s", "run.sh", "/tmp/tools/link.sh").await()
    val out = createTempDirectory("agent-a8-out")
    // Entries are rooted at the folder name tools, which untar recreates under out.
    c.copyArchiveFromContainer("/tmp/tools").await().use { it.tarEntries.untar(out) }
    // The link is left out; files keep their text and mode.
    assertEquals(setOf("tools/copied.sh", "tools/owned.sh", "tools/run.sh", "tools/${local.name}/run.sh"),
                 out.walk().filter { it.isRegularFile() }.map { out.relativize(it).toString() }.toSet())
    assertFalse(out.resolve("tools/link.sh").exists())
    assertEquals("#!/bin/sh\necho ran", out.resolve("tools/${local.name}/run.sh").readText())
    assertEquals("#!/bin/sh\necho ran", out.resolve("tools/copied.sh").readText())
    assertEquals("rwxr-x---", PosixFilePermissions.toString(out.resolve("tools/owned.sh").getPosixFilePermissions()))

    assertThrows<NotFoundException> { runBlocking { c.copyArchiveFromContainer("/no/such/path").await() } }
    assertThrows<NotFoundException> { runBlocking { c.readFileContent("/no/such/file") } }
  }
}
