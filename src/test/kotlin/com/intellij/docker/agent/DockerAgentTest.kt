/*
 * Tests DockerAgentImpl's connection, listing, lookup, lifecycle, event and TTY calls against a
 * real engine, checking results against what the raw docker-java client reports. container() makes
 * labelled busybox containers, state() and logs() read the engine directly, and find() goes
 * through the agent. removeLeftovers clears labelled containers and images and the agent-test-net
 * network, both before the class and again after it. The per-class lifecycle keeps one agent and
 * client for every test.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.PortBinding
import com.github.dockerjava.api.model.Volume
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.RemoteApiVersion
import com.github.dockerjava.transport.UnixSocket
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.impl.inspect
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.cli.ProcessResult
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/** The agent against the engine at DOCKER_HOST (scripts/engine.sh starts it). */
@OptIn(DelicateCoroutinesApi::class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DockerAgentTest {
  private val label = "com.intellij.docker.agent.test"

  private val agent = connectTestAgent()
  private val client: DockerClient = agent.dockerClient

  /** A busybox container with the test label, running [cmd] (started unless [start] is false). */
  private fun container(vararg cmd: String, start: Boolean = true, tty: Boolean = false, name: String? = null): String {
    // The label is what removeLeftovers filters on; tty is for the resize test.
    val create = client.createContainerCmd("busybox:latest").withCmd(*cmd).withTty(tty).withLabels(mapOf(label to "1"))
    name?.let { create.withName(it) }
    return create.exec().id.also { if (start) client.startContainerCmd(it).exec() }
  }

  private fun state(id: String) = client.inspectContainerCmd(id).exec().state

  /**
   * getOrThrow raises the lookup's failure, such as the NotFoundException for an unknown container
   * in the last test.
   */
  private suspend fun find(id: String) = agent.findContainer(id).getOrThrow()

  @BeforeAll
  fun removeLeftovers() {
    client.listContainersCmd().withShowAll(true).withLabelFilter(listOf(label)).exec().forEach {
      // withRemoveVolumes also drops the anonymous volumes of those containers.
      client.removeContainerCmd(it.id).withForce(true).withRemoveVolumes(true).exec()
    }
    client.listImagesCmd().withLabelFilter(label).exec().forEach { client.removeImageCmd(it.id).withForce(true).exec() }
    client.listNetworksCmd().withNameFilter("agent-test-net").exec().forEach { client.removeNetworkCmd(it.id).exec() }
  }

  @AfterAll
  fun cleanUp() {
    removeLeftovers()
    agent.disconnect()
  }

  @Test
  fun `connect negotiates the API version and knows the engine's version`() {
    assertTrue(agent.isConnected)
    val version = client.versionCmd().exec()
    assertTrue(version.version.isNotBlank())
    // The engine speaks a newer API (26.x: 1.45); the client is capped at the newest docker-java handles.
    assertTrue(RemoteApiVersion.parseConfig(version.apiVersion).isGreaterOrEqual(RemoteApiVersion.create(1, 44)))
    // Reflection reads the client's private dockerClientConfig to see the API version the client
    // was set to.
    val config = client.javaClass.getDeclaredField("dockerClientConfig").apply { isAccessible = true }.get(client) as DockerClientConfig
    assertEquals(RemoteApiVersion.create(1, 44), config.apiVersion)
  }

  @Test
  fun `an engine that can't be reached is reported as an ApiTaskException with the transport's reason`() {
    // A missing socket file and a loopback port that refuses connections must each fail connect
    // with an ApiTaskException carrying the transport's text, leaving that agent unconnected.
    for ((url, reason) in listOf("unix:///nonexistent/docker.sock" to "No such file or directory",
                                 "tcp://127.0.0.1:1" to "Connect to http://127.0.0.1:1 failed: Connection refused")) {
      // A fresh agent per URL, so a failed connect leaves the shared one alone.
      val agent = DockerAgentImpl(CoroutineScope(SupervisorJob()))
      val e = assertThrows<ApiTaskException> {
        runBlocking { agent.connect(DockerAgentConfig(url), testCli) { DockerAuthProvider.Default(testCli, it) } }
      }
      assertEquals(reason, e.message)
      assertFalse(agent.isConnected)
    }
  }

  @Test
  fun `a connection through a socket of its own lists the engine's objects and runs a command with its output`() = runBlocking<Unit> {
    val socketAgent = DockerAgentImpl(CoroutineScope(SupervisorJob()))
    // The socket path is the path part of DOCKER_HOST, or of the usual Unix socket when the
    // variable is unset.
    val socketPath = URI(System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock").path
    socketAgent.connect(DockerAgentConfig.WithConnectionViaSocket { UnixSocket.get(socketPath) }, testCli) { DockerAuthProvider.Default(testCli, it) }
    try {
      // The container is made through the shared client; the socket agent must then find it in its
      // own listing and exec in it.
      val id = container("sleep", "300", name = "agent-test-socket")
      assertTrue(socketAgent.obtainImages().getOrThrow().any { "busybox:latest" in it.imageRepoTags })
      val found = socketAgent.obtainContainers().getOrThrow().single { it.containerId == id }
      assertEquals(ProcessResult(3, listOf("out", ""), listOf("err", "")),
                   found.execCommand("sh", "-c", "echo out; echo err >&2; exit 3").await())
    }
    finally {
      socketAgent.disconnect()
    }
  }

  @Test
  fun `lists and finds containers, images, networks and volumes`() = runBlocking<Unit> {
    val network = client.createNetworkCmd().withName("agent-test-net").exec().id
    val volume = client.createVolumeCmd().withLabels(mapOf(label to "1")).exec().name
    val id = container("sleep", "300", name = "agent-test-a2")
    client.connectToNetworkCmd().withNetworkId(network).withContainerId(id).exec()
    // The commit's label value a2 is what obtainImages filters on with label=value.
    val image = client.commitCmd(id).withLabels(mapOf(label to "a2")).withRepository("agent-test-a2").exec()

    assertTrue(agent.obtainContainers().getOrThrow().any { it.containerId == id && it.presentableName == "agent-test-a2" })
    assertTrue(agent.obtainImages().getOrThrow().any { "busybox:latest" in it.imageRepoTags })
    assertEquals(listOf(image), agent.obtainImages("$label=a2").getOrThrow().map { it.imageId })
    assertTrue(agent.obtainNetworks().getOrThrow().single { it.network.id == network }.network.containers!!.containsKey(id))
    assertTrue(agent.obtainVolumes().getOrThrow().any { it.volume.name == volume })

    // The image is found by the first 10 hex digits of its id without the sha256: prefix, and by
    // the repository name alone; an unknown tag yields null, not a failure.
    assertEquals(image, agent.findImageByIdOrTag(image.removePrefix("sha256:").take(10)).getOrThrow()?.imageId)
    assertEquals(image, agent.findImageByIdOrTag("agent-test-a2").getOrThrow()?.imageId)
    assertNull(agent.findImageByIdOrTag("agent-test-none:1").getOrThrow())
    // find accepts a container name as well as an id.
    val found = find("agent-test-a2")
    assertEquals(id, found.containerId)
    assertEquals(listOf("sleep", "300"), found.info!!.cmd!!.toList())
    assertEquals("agent-test-net", agent.findNetwork(network).getOrThrow().network.name)

    agent.removeVolume(volume).await()
    assertFalse(agent.obtainVolumes().getOrThrow().any { it.volume.name == volume })
  }

  @Test
  fun `starts, pauses, restarts, stops, kills and deletes a container`() = runBlocking<Unit> {
    // Created stopped so startContainer is the first call; each step is checked through the
    // engine's own inspect.
    val id = container("sleep", "300", start = false)
    val c = find(id)
    c.startContainer().await()
    assertTrue(state(id).running!!)
    c.pauseContainer().await()
    assertTrue(state(id).paused!!)
    c.unpauseContainer().await()
    val started = state(id).startedAt
    c.restartContainer().await()
    // A new startedAt shows the restart really started the container again.
    assertNotEquals(started, state(id).startedAt)
    c.stopContainer().await()
    assertFalse(state(id).running!!)
    c.startContainer().await()
    c.killContainer().await()
    // 137 is 128 + 9: a process ended by SIGKILL.
    assertEquals(137L, state(id).exitCodeLong)
    c.deleteContainer().await()
    assertThrows<NotFoundException> { client.inspectContainerCmd(id).exec() }

    val withVolume = client.createContainerCmd("busybox:latest").withCmd("sleep", "300").withVolumes(Volume("/data"))
      .withLabels(mapOf(label to "1")).exec().id
    // Volume("/data") gets an anonymous volume; its generated name, read from the mounts, must be
    // gone after deleteContainerWithVolumes.
    val anonymous = client.inspectContainerCmd(withVolume).exec().mounts!!.single().name!!
    find(withVolume).deleteContainerWithVolumes().await()
    assertThrows<NotFoundException> { client.inspectVolumeCmd(anonymous).exec() }
  }

  @Test
  fun `recreates a container with a changed config, keeping its name and networks, and inspects it`() = runBlocking<Unit> {
    // Removes any agent-test-net4 left by an earlier run before creating it again.
    client.listNetworksCmd().withNameFilter("agent-test-net4").exec().forEach { client.removeNetworkCmd(it.id).exec() }
    val network = client.createNetworkCmd().withName("agent-test-net4").withLabels(mapOf(label to "1")).exec().id
    val id = client.createContainerCmd("busybox:latest").withCmd("sleep", "300").withName("agent-test-a4").withLabels(mapOf(label to "1"))
      .withVolumes(Volume("/data")).withExposedPorts(ExposedPort.tcp(80)).withHostConfig(HostConfig().withPortBindings(PortBinding.parse("127.0.0.1::80"))).exec().id
    client.startContainerCmd(id).exec()
    client.connectToNetworkCmd().withNetworkId(network).withContainerId(id).exec()
    val old = find(id)
    assertTrue(old.inspect().isRunning)

    val events = CopyOnWriteArrayList<DockerEvent>()
    agent.attachEventListener { events += it }
    // The lambda gets the current config to change. Afterwards a new container with a new id must
    // hold the name, still run, and keep the command, network, port and /data mount, with an
    // Updated event linking the two ids.
    old.updateContainer { it.withEnv(it.env.orEmpty().toList() + "AGENT_TEST=1") }.await()

    val new = find("agent-test-a4")
    assertNotEquals(id, new.containerId)
    val info = new.inspect()
    assertTrue(info.isRunning)
    assertTrue("AGENT_TEST=1" in info.env!!)
    assertEquals(listOf("sleep", "300"), info.cmd!!.toList())
    assertTrue(info.inspection.networkSettings.networks.containsKey("agent-test-net4"))
    assertEquals(listOf(ExposedPort.tcp(80)), info.exposedPorts!!.toList())
    assertTrue(info.inspection.mounts!!.any { it.destination?.path == "/data" })
    assertTrue(events.any { it is DockerEvent.Container.Updated && it.oldContainerId == id && it.container.containerId == new.containerId })
    client.removeContainerCmd(new.containerId).withForce(true).exec()
    client.removeNetworkCmd(network).exec()
  }

  @Test
  fun `hears the engine's events, waits for a container to exit and resizes its TTY`() = runBlocking<Unit> {
    val events = CopyOnWriteArrayList<DockerEvent>()
    agent.attachEventListener { events += it }
    val id = container("sh", "-c", "sleep 1; exit 3")
    assertEquals(3, find(id).waitForExit().await())
    // After the restart, NEXT_EXIT waits for the exit that follows rather than the one already
    // recorded.
    val restarted = find(id).let { c -> c.startContainer().await(); c.waitContainer(WaitContainerCondition.NEXT_EXIT) }
    assertEquals(3, restarted.await())
    // Events reach the listener apart from the calls above, so the test waits half a second before
    // looking for the die event.
    Thread.sleep(500)
    assertTrue(events.any { it is DockerEvent.Engine && it.event.id == id && it.event.action == "die" })

    // On each SIGWINCH the shell prints the size as rows then columns, so 77 columns by 33 rows
    // appears as 33 77 in the log.
    val tty = container("sh", "-c", "trap 'stty size' WINCH; while :; do sleep 0.2; done", tty = true)
    agent.resizeContainerTty(tty, 77, 33)
    Thread.sleep(1000)
    assertTrue(logs(tty).contains("33 77"))
  }

  @Test
  fun `a container that does not exist is reported as not found`() = runBlocking<Unit> {
    val e = assertThrows<NotFoundException> { runBlocking { find("agent-test-missing") } }
    assertTrue(e.message!!.contains("No such container"))
    val gone = find(container("sleep", "300"))
    client.removeContainerCmd(gone.containerId).withForce(true).exec()
    // waitForExit on a container removed meanwhile completes with -1 rather than failing, while
    // inspecting it raises NotFoundException.
    assertEquals(-1, gone.waitForExit().await())
    assertThrows<NotFoundException> { runBlocking { gone.callDockerJavaInspection() } }
  }

  private fun logs(id: String): String {
    val text = StringBuffer()
    // Reads the log once without following; awaitCompletion gives up after 5 s.
    client.logContainerCmd(id).withStdOut(true).withStdErr(true).exec(object : ResultCallback.Adapter<Frame>() {
      override fun onNext(frame: Frame) {
        text.append(String(frame.payload))
      }
    }).awaitCompletion(5, TimeUnit.SECONDS)
    return text.toString()
  }
}
