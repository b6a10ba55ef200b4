/*
 * Runs a busybox container marked as a devcontainer and registers two Docker servers: one for the
 * test engine, one pointing at a socket with no engine. Builds the recents view and polls its
 * label texts on the event thread for up to a minute. The poll stops once both a running entry and
 * a "Cannot list" error appear. Cleanup ends the view's lifetime, then removes the servers and the
 * container.
 */
package com.intellij.clouds.docker.gateway.connection.recent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Container
import javax.swing.JLabel
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The recent dev containers view lists, for each Docker server, its devcontainers, or why it cannot. */
class DevcontainersRecentConnectionsTest {
  private val label = "com.intellij.clouds.docker.gateway.recent"

  @Test
  fun `a section per Docker server lists its devcontainers, or the error of a server that cannot be reached`() {
    // The nanoTime suffix keeps the names unique, so texts from other servers cannot match.
    val name = "recent-${System.nanoTime()}"
    val agent = connectTestAgent()
    // Gives the container the presentable-name label and config-path variable of a devcontainer;
    // sleep 300 keeps it running.
    val id = agent.dockerClient.createContainerCmd("busybox:latest").withCmd("sleep", "300")
      .withLabels(mapOf(label to "1", Devcontainer.IDEA_DEVCONTAINER_PRESENTABLE_NAME_LABEL to name))
      .withEnv("${Devcontainer.CONFIG_PATH_ENV}=/tmp/config.json").exec().id
    agent.dockerClient.startContainerCmd(id).exec()
    val servers = listOf(
      RemoteServerImpl("$name engine", DockerCloudType.getInstance(), DockerCloudType.getInstance().createDefaultConfiguration()),
      RemoteServerImpl("$name gone", DockerCloudType.getInstance(), DockerCloudConfiguration("unix:///var/tmp/no-engine.sock")))
    servers.forEach(RemoteServersManager.getInstance()::addServer)
    val lifetime = LifetimeDefinition()
    try {
      val view = DevcontainersRecentConnections(null).createRecentsView(lifetime)
      var texts = emptyList<String>()
      val deadline = System.currentTimeMillis() + 60_000
      // Loops until both the error text and a running entry for this container's name are seen, or
      // 60 s have passed.
      while (System.currentTimeMillis() < deadline && (texts.none { "Cannot list" in it } || texts.none { name in it && "running" in it })) {
        Thread.sleep(200)
        // Swing components are read on the event thread, and invokeAndWait waits for the read.
        SwingUtilities.invokeAndWait { texts = labels(view) }
      }
      assertTrue(texts.containsAll(listOf("$name engine", "$name gone")), texts.toString())
      // The running entry shows the name in bold.
      assertTrue(texts.any { "<b>$name</b> running" in it }, texts.toString())
      assertTrue(texts.any { it.startsWith("Cannot list the dev containers") }, texts.toString())
    }
    finally {
      // Ending the lifetime first stops the view before its servers and container disappear.
      lifetime.terminate()
      servers.forEach(RemoteServersManager.getInstance()::removeServer)
      agent.dockerClient.removeContainerCmd(id).withForce(true).exec()
      agent.disconnect()
    }
  }

  /**
   * Collects label texts depth-first in component order and skips null texts.
   */
  private fun labels(component: Container): List<String> =
    component.components.flatMap { if (it is JLabel) listOfNotNull(it.text) else if (it is Container) labels(it) else emptyList() }
}
