package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.impl.rdWorkspaceService
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import runtime.reactive.awaitFirst
import runtime.ui
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/** The list page's wait, after a creation, for the new environment's row to connect to. */
class SpaceGatewayRdManagingComponentFactoryTest {
  private val server = HostedServiceStandIn(Path.of("example/hosted-environments.json"))
  private val lifetime = LifetimeSource()
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }

  @Test
  fun `a created environment is found in the list once the list follows it`() = runBlocking(ui) {
    withTimeout(30.seconds) {
      val list = SpaceGatewayRdListWithFiltersVm(lifetime, SpaceportGatewayContext, space).rdListVm
      list.isLoading.awaitFirst(lifetime) { !it }
      space.client.api.call("rd-workspaces/create", buildJsonObject { put("template", "dc-handbook"); put("name", "Handbook v2") })
      val created = rdWorkspaceService(space.client.api).getById("env-9")!!
      val row = SpaceGatewayRdManagingComponentFactory(SpaceportGatewayContext).awaitForRdWorkspaceVmInList(lifetime, list, created)
      assertEquals("Handbook v2", row?.devEnv?.value?.name)
    }
  }

  @AfterEach
  fun stop() {
    lifetime.terminate()
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }
}
