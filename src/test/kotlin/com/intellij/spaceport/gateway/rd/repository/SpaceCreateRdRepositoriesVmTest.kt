package com.intellij.spaceport.gateway.rd.repository

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import runtime.reactive.awaitFirst
import runtime.reactive.mutableProperty
import runtime.ui
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/**
 * The repository selector's view model against the hosted-service stand-in (example/hosted-environments.json, where
 * the signed-in user may not read the Documentation project's repositories).
 */
class SpaceCreateRdRepositoriesVmTest {
  private val server = HostedServiceStandIn(Path.of("example/hosted-environments.json"))
  private val lifetime = LifetimeSource()
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }

  @Test
  fun `J13 the repositories of all projects or of one, the only one selected, the permission checked on the server`(): Unit =
    runBlocking(ui) {
      withTimeout(30.seconds) {
        val project = mutableProperty<Ref<PR_Project>?>(null)
        val vm = SpaceCreateRdRepositoriesVmImpl(lifetime, space, project, null)
        vm.repositories.value.more()
        val all = vm.repositories.value.elements.value.flatten()
        assertEquals(listOf("shop-backend" to true, "shop-frontend" to true, "handbook" to false), all.map { it.name to it.hasPermission })
        assertEquals(null, vm.selectedRepository.value)
        assertEquals(true, vm.hasPermissionsToCreateDevEnv.value)

        project.value = all.last().project
        vm.repositories.value.more()
        vm.selectedRepository.awaitFirst(lifetime) { it?.name == "handbook" }
        vm.hasPermissionsToCreateDevEnv.awaitFirst(lifetime) { !it }
        vm.selectedRepository.value = all.first()
        vm.hasPermissionsToCreateDevEnv.awaitFirst(lifetime) { it }
      }
    }

  @AfterEach
  fun stop() {
    lifetime.terminate()
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }
}
