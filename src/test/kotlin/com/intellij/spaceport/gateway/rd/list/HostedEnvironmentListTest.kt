package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.ProjectIdentifier
import runtime.RpcException
import circlet.platform.client.resolve
import circlet.rd.api.RdWorkspaceOwnerFilter
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.impl.rdWorkspaceService
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.utils.getDeletedStatuses
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import runtime.batch.batchAll
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path

/** The environment list and its actions against the hosted-service stand-in (example/hosted-environments.json). */
class HostedEnvironmentListTest {
  private val server = HostedServiceStandIn(Path.of("example/hosted-environments.json"))
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }
  private val service = rdWorkspaceService(space.client.api)

  private suspend fun mine(projectId: String) = service.getProjectWorkspaces(
    ProjectIdentifier.Id(projectId), RdWorkspaceState.entries - getDeletedStatuses(), batchAll, RdWorkspaceOwnerFilter.OwnedByMe).data

  @Test
  fun `F4 own, non-deleted environments per project, narrowed by name text and by project`() = runBlocking {
    val shop = mine("p-shop")
    val docs = mine("p-docs")
    assertEquals(listOf("env-1", "env-2", "env-3"), shop.map { it.id })
    assertEquals(listOf("env-4"), docs.map { it.id })

    val all = shop + docs
    assertEquals(listOf("env-1", "env-3"), all.filter { SpaceGatewayRdListFilter("Payments", null).check(it) }.map { it.id })
    assertEquals(emptyList<String>(), all.filter { SpaceGatewayRdListFilter("payments", null).check(it) }.map { it.id })
    val docsProject = docs.first().project
    assertEquals("Documentation", docsProject.resolve().name)
    assertEquals(listOf("env-4"), all.filter { SpaceGatewayRdListFilter("", docsProject).check(it) }.map { it.id })
    assertEquals(emptyList<String>(), all.filter { SpaceGatewayRdListFilter("Payments", docsProject).check(it) }.map { it.id })
  }

  @Test
  fun `F5 rename, cancel a scheduled deletion, hibernate and delete change the environment on the server`() = runBlocking {
    service.renameWorkspace("env-2", "Checkout v2")
    assertEquals("Checkout v2", service.getById("env-2")!!.resolve().name)
    service.cancelDeletion("env-4")
    assertTrue("delayedDeletion" !in server.environment("env-4")!!)
    assertEquals(400, assertThrows<RpcException> { runBlocking { service.cancelDeletion("env-4") } }.status)

    service.hibernateWorkspace("env-2")
    assertEquals(RdWorkspaceState.Hibernating, service.getById("env-2")!!.resolve().state)
    service.deleteWorkspace("env-3")
    delay(600)
    assertEquals(RdWorkspaceState.Hibernated, service.getById("env-2")!!.resolve().state)
    assertEquals(listOf("env-1", "env-2"), mine("p-shop").map { it.id })
  }

  @Test
  fun `deleting an environment that has gone is refused`() {
    assertEquals(400, assertThrows<RpcException> { runBlocking { service.deleteWorkspace("env-5") } }.status)
    assertEquals(404, assertThrows<RpcException> { runBlocking { service.deleteWorkspace("env-unknown") } }.status)
  }

  @AfterEach
  fun stop() {
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }
}
