/*
 * Runs SpaceConnectionFlow against a HostedServiceStandIn whose data gains a third environment: a
 * copy of the first with id env-3 and state FailedToStart. Each test builds a flow with
 * connectionFlow, calls connect, and waits for the first terminal state. The tunnel test then
 * checks that the greeting reaches the newest linked client. signOut after each test resets the
 * shared connection service.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.docker.example.connectionFlow
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionState
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.time.Duration.Companion.seconds

/** The connection flow against the hosted-service stand-in, its relay and IDE backend. */
class SpaceConnectionFlowTest {
  @AfterEach
  fun signOut() = SpaceportGatewayContext.connectionService().signOut()

  /**
   * Wrapped in runBlocking because connectionFlow suspends.
   */
  private fun flow(envId: String): SpaceConnectionFlow = runBlocking { connectionFlow(server, envId) }

  /**
   * Skips any intermediate states and returns the first Connected, Failed or ActivationFailed
   * state, failing after 20 seconds.
   */
  private suspend fun SpaceConnectionFlow.settled() = withTimeout(20.seconds) {
    connectionState.first { it is SpaceConnectionState.Connected || it is SpaceConnectionState.Failed || it is SpaceConnectionState.ActivationFailed }
  }

  @Test
  fun `connect activates the hibernated environment and tunnels the thin client's bytes through the relay`() = runBlocking {
    val flow = flow("env-1")
    flow.connect()
    // Only the class is compared, because the contents of Connected are not checked.
    assertEquals(SpaceConnectionState.Connected::class, flow.settled()::class)
    val client = LinkedClientManager.getInstance().clients.last()
    withTimeout(10.seconds) { while (client.received.toString() != client.greeting) delay(50) }
    flow.terminate()
  }

  @Test
  fun `an environment that failed to start gives the activation error`() = runBlocking {
    val flow = flow("env-3")
    flow.connect()
    val state = flow.settled()
    // The expected message is built through the bundle with the environment's state as its
    // argument, together with the flow's devEnvLink.
    assertEquals(SpaceConnectionState.ActivationFailed(SpaceportGatewayBundle.message("dev.env.open.in.ide.status.activation.error", "FailedToStart"),
                                                       flow.devEnvLink), state)
    flow.terminate()
  }

  companion object {
    private val server = run {
      val data = Json.parseToJsonElement(Path.of("example/hosted-data.json").readText()).jsonObject
      val envs = data.getValue("devEnvironments").jsonArray
      // Adding a map to a JsonObject keeps the right-hand value for duplicate keys, so id, number
      // and state replace those of the first environment.
      val failed = JsonObject(envs[0].jsonObject + mapOf("id" to JsonPrimitive("env-3"), "number" to JsonPrimitive(3),
                                                          "state" to JsonPrimitive("FailedToStart")))
      // The failed environment is appended last, and the rest of the data is left as loaded.
      HostedServiceStandIn(JsonObject(data + ("devEnvironments" to JsonArray(envs + failed))))
    }

    @JvmStatic
    @AfterAll
    fun stop() = server.close()
  }
}
