/*
 * Checks RelayStableConnection end to end. Each test builds a relay that accepts only
 * "secret-token" and forwards to the backend's port, then creates a connection whose workspace and
 * connection-info polls always return fixed values. It takes the newest client from
 * LinkedClientManager and watches the bytes that client receives: with the right token the
 * greeting must arrive and a latency must be reported, and with a wrong token nothing may arrive.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.spaceport.gateway.client.data.IdeType
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.data.RdWorkspaceVcsData
import com.intellij.spaceport.gateway.utils.poll
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import standin.hosted.IdeBackendStandIn
import standin.hosted.RelayStandIn

/** The tunnel from the thin client through the relay stand-in to the IDE backend stand-in, and back. */
class RelayStableConnectionTest {
  /**
   * These fields are created for each test instance and released in tearDown, where the lifetime
   * ends first so that the polls and the connection stop before the servers close.
   */
  private val lt = LifetimeSource()
  private val backend = IdeBackendStandIn()
  private val relay = RelayStandIn("secret-token", backend.port)

  @AfterEach
  fun tearDown() {
    lt.terminate()
    relay.close()
    backend.close()
  }

  private suspend fun connect(relayAuthData: String): Pair<RelayStableConnection, ThinClientHandle> {
    val env = RdWorkspace("env-1", "ext-1", "env", 1, "project-1", "Active", RdWorkspaceVcsData("repo"), IdeType("IU"))
    // relayAuthData is the token sent to the relay, and relay.link directs the connection to it.
    val info = RdGatewayConnectionInfo("tcp://backend.example:5990#fp=1", relayAuthData, relay.link, "1")
    val connection = RelayStableConnection.createConnection(
      lt, lt.poll("env") { env }, lt.poll<RdGatewayConnectionInfo?>("info") { info }, {}, {}, {})
    // Assumes that the newest linked client is the one this connection has just created.
    return connection to LinkedClientManager.getInstance().clients.last()
  }

  @Test
  fun `bytes go both ways through the relay and the latency is reported`() = runBlocking {
    val (connection, client) = connect("secret-token")
    withTimeout(15_000) {
      // Waits up to 15 s until the greeting has come back in full and a non-negative latency is
      // reported.
      while (client.received.toString() != client.greeting || client.networkLatency < 0) delay(50)
    }
    assertEquals(RelayStableConnection.GwRelayConnectionStatus.CONNECTED, connection.connectionState.value.gwRelayStatus)
  }

  @Test
  fun `a relay that refuses the token lets nothing through`() = runBlocking {
    val (connection, client) = connect("wrong-token")
    // A refusal produces no event to wait on, so the test waits a fixed 2.5 s before checking.
    delay(2_500)
    assertNotEquals(RelayStableConnection.GwRelayConnectionStatus.CONNECTED, connection.connectionState.value.gwRelayStatus)
    assertEquals("", client.received.toString())
  }
}
