/*
 * Drives the personal environment list against a HostedServiceStandIn. Each test signs in with a
 * one-time code, builds the filtered list view model and waits for its first load. It then changes
 * environments either through the raw API or through a row's actions, and waits for the list, rows
 * and connection states to follow. The helpers flatten the nested project, repository and row view
 * models into plain maps of ids, so a whole list state compares with one assertEquals. Server,
 * lifetime and session are fields, so JUnit 5's default per-method instances give each test fresh
 * ones, and stop tears them down.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.impl.rdWorkspaceService
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayRdListConnectVm.ConnectionState
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.utils.SpaceUrls
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import runtime.RpcException
import runtime.reactive.awaitTrue
import runtime.ui
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path
import javax.swing.JPanel
import kotlin.time.Duration.Companion.seconds

/** The row's additional action named by the bundle's [key], which must be enabled. */
internal fun SpaceGatewayDevEnvComponentVm.action(key: String) =
  additionalActions.value.single { it.name == SpaceportGatewayBundle.message(key) }.also { assertTrue(it.enabled(), key) }

/**
 * The environment list, its rows and their connect view models against the hosted-service stand-in
 * (example/hosted-environments.json), on the UI thread as the launcher runs them.
 */
class HostedEnvironmentListTest {
  /**
   * Built afresh per test, so environments that one test deletes or renames are back for the next.
   */
  private val server = HostedServiceStandIn(Path.of("example/hosted-environments.json"))
  /**
   * Owns the view models' subscriptions. It is terminated first in stop, so nothing keeps watching
   * the server while it closes.
   */
  private val lifetime = LifetimeSource()
  /**
   * Signs in while the instance is constructed, blocking until it is done, so a failed sign-in
   * fails the test before its body runs. The session's client is also used for direct API calls
   * that the list must then pick up.
   */
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }

  /**
   * Runs a test body on the ui dispatcher the view models expect, and fails it after 30 seconds so
   * a missed await cannot hang the run.
   */
  private fun onUi(block: suspend () -> Unit) = runBlocking(ui) { withTimeout(30.seconds) { block() } }

  /**
   * Polls every 50 ms for up to 5 seconds. On timeout, withTimeoutOrNull returns null instead of
   * throwing, so the final assertEquals reports the last observed value against the expected one.
   */
  private suspend fun <T> assertSoon(expected: T, actual: () -> T) {
    withTimeoutOrNull(5.seconds) { while (actual() != expected) delay(50) }
    assertEquals(expected, actual())
  }

  /**
   * Suspends until the first load finishes, so callers see the server's rows rather than an empty
   * loading list.
   */
  private suspend fun list() = SpaceGatewayRdListWithFiltersVm(lifetime, SpaceportGatewayContext, space).also { vm ->
    vm.rdListVm.isLoading.awaitTrue { !it }
  }

  /** Project name to repository name to the ids of the environments shown. */
  private fun SpaceGatewayRdListVm.shown() = personalWorkspacesInProjectVMs.value.associate { project ->
    project.projectName.value to project.rdRepositoryDevEnvVmList.value.associate { repository ->
      repository.repositoryName to repository.workspaceVms.map { it.devEnv.value.id }
    }
  }

  /**
   * Searches the unfiltered project list, so a row hidden by a filter is still found. single
   * throws if the id is missing or appears twice.
   */
  private fun SpaceGatewayRdListVm.row(id: String) =
    allPersonalWorkspacesInProjectVM.value.flatMap { it.rdRepositoryDevEnvVmList.value }.flatMap { it.workspaceVms }.single { it.devEnv.value.id == id }

  @Test
  fun `own environments grouped by project and repository, following the server, filtered by name and project`() = onUi {
    val vm = list()
    // Ids are compared as lists, so their order within a repository matters as well as which ids
    // are present.
    val shop = mapOf("shop-backend" to listOf("env-1", "env-3", "env-8"), "shop-frontend" to listOf("env-2"))
    assertEquals(mapOf("Web shop" to shop, "Documentation" to mapOf("handbook" to listOf("env-4", "env-7"))), vm.rdListVm.shown())

    // Creates through the raw API rather than the view model, so the list has to learn of env-9
    // from the server.
    space.client.api.call("rd-workspaces/create", buildJsonObject { put("template", "dc-handbook"); put("name", "Handbook v2") })
    // the list page's wait, after a creation, for the new environment's row to connect to
    val created = rdWorkspaceService(space.client.api).getById("env-9")!!
    // Suspends until a row for the created environment appears in the list; a null result fails
    // the next assertion.
    val row = SpaceGatewayRdManagingComponentFactory(SpaceportGatewayContext).awaitForRdWorkspaceVmInList(lifetime, vm.rdListVm, created)
    assertEquals("Handbook v2", row?.devEnv?.value?.name)
    // Deletes env-3 behind the list's back. The expected state below drops it from shop-backend
    // and adds env-9 at the head of handbook.
    rdWorkspaceService(space.client.api).deleteWorkspace("env-3")
    val live = mapOf("Web shop" to shop + ("shop-backend" to listOf("env-1", "env-8")),
                     "Documentation" to mapOf("handbook" to listOf("env-9", "env-4", "env-7")))
    assertSoon(live) { vm.rdListVm.shown() }

    // With the text Handbook, the Web shop project vanishes entirely rather than showing empty
    // repositories, and Documentation keeps all three rows.
    vm.textFilter.value = "Handbook"
    assertSoon(mapOf("Documentation" to mapOf("handbook" to listOf("env-9", "env-4", "env-7")))) { vm.rdListVm.shown() }
    // The text filter is cleared first, so the next expected state depends on the project filter
    // alone.
    vm.textFilter.value = ""
    // The project value comes from the list's own unfiltered entry for p-shop, so the filter
    // compares against what the list holds.
    vm.projectFilter.value = vm.rdListVm.allPersonalWorkspacesInProjectVM.value.single { it.projectId == "p-shop" }.project
    assertSoon(mapOf("Web shop" to live.getValue("Web shop"))) { vm.rdListVm.shown() }
  }

  @Test
  fun `the row's actions change the environment on the server and the row follows`() = onUi {
    val vm = list().rdListVm
    val checkout = vm.row("env-2")
    // Each action gets a throwaway JPanel as its parent. The action helper also asserts that the
    // action is enabled, so a disabled action fails here rather than doing nothing.
    checkout.action("rd.list.hibernate").action(JPanel())
    checkout.state.awaitTrue { it == RdWorkspaceState.Hibernated }
    checkout.action("rd.list.activate").action(JPanel())
    checkout.state.awaitTrue { it == RdWorkspaceState.Active }
    // Queues the text that the next input prompt returns, so rename reads Checkout v2 without a
    // visible dialog.
    MessagesService.getInstance().typed += "Checkout v2"
    checkout.action("rd.list.rename").action(JPanel())
    checkout.devEnv.awaitTrue { it.name == "Checkout v2" }
    checkout.action("rd.list.open.in.web").action(JPanel())
    // BrowserUtil.opened records the addresses browsed, so this checks that the row opened the web
    // page for env-2.
    assertTrue(SpaceUrls.rd(space.server, "env-2") in BrowserUtil.opened)

    val handbook = vm.row("env-4")
    // env-4 begins with its deletion already scheduled; cancelling it must clear the flag through
    // the server.
    assertTrue(handbook.deletionScheduled.value)
    handbook.cancelDeletion()
    handbook.deletionScheduled.awaitTrue { !it }

    val review = vm.row("env-3")
    // Restart brings env-3 to Connected; the delete that follows must then disconnect it.
    review.action("rd.list.restart").action(JPanel())
    review.connectVm.connectionStatus.awaitTrue { it is ConnectionState.Connected }
    review.action("rd.list.delete.environment").action(JPanel())
    review.connectVm.connectionStatus.awaitTrue { it is ConnectionState.Disconnected }
    // The row leaves the list while the server still holds env-3 in the Deleting state, so
    // deletion is a state change on the server rather than an immediate removal.
    assertSoon(listOf("env-1", "env-8")) { vm.shown().getValue("Web shop").getValue("shop-backend") }
    assertEquals("Deleting", server.environment("env-3")!!["state"].toString().trim('"'))
  }

  @Test
  fun `deleting an environment that has gone is refused by the server`() = onUi {
    val old = list().rdListVm.row("env-1")
    // Removes env-1 after its row was captured, so old keeps a stale view model.
    rdWorkspaceService(space.client.api).deleteWorkspace("env-1")
    // Waiting until the row no longer allows connecting ensures the server has dropped env-1
    // before the delete is tried.
    old.connectVm.connectionStatus.awaitTrue { !it.allowedToConnect }
    // The nested runBlocking lets assertThrows, which takes a plain lambda, call the suspending
    // deleteEnv. The server's 400 arrives as an RpcException.
    assertEquals(400, assertThrows<RpcException> { runBlocking { deleteEnv(old) } }.status)
  }

  @Test
  fun `a row connects through the relay, is cancelled, disconnects, opens an external IDE, reports a failed start`() = onUi {
    val vm = list().rdListVm
    val payments = vm.row("env-1").connectVm
    // The first connect is cancelled while still Connecting. The same Disconnected value then
    // follows both cancel and quit, with a null error, and a second connect still succeeds.
    payments.connect()
    (payments.connectionStatus.value as ConnectionState.Connecting).cancelAction()
    assertEquals(ConnectionState.Disconnected(true, null), payments.connectionStatus.value)
    payments.connect()
    val connected = payments.connectionStatus.awaitTrue { it is ConnectionState.Connected } as ConnectionState.Connected
    // Takes the most recently linked client, then waits until what it has received equals its
    // greeting text.
    val client = LinkedClientManager.getInstance().clients.last()
    withTimeout(10.seconds) { while (client.received.toString() != client.greeting) delay(50) }
    connected.quitAction()
    assertEquals(ConnectionState.Disconnected(true, null), payments.connectionStatus.value)

    // Connecting env-7 opens the server's /rd/ide address for it in the browser instead of linking
    // a client.
    vm.row("env-7").connectVm.connect()
    withTimeout(10.seconds) { while ("${server.url}/rd/ide/env-7" !in BrowserUtil.opened) delay(50) }

    val broken = vm.row("env-8").connectVm
    broken.connect()
    // env-8 does not start on the server. The row ends Disconnected, with the bundle's activation
    // error formatted with FailedToStart as its error.
    val failed = broken.connectionStatus.awaitTrue { it is ConnectionState.Disconnected } as ConnectionState.Disconnected
    assertEquals(SpaceportGatewayBundle.message("dev.env.open.in.ide.status.activation.error", "FailedToStart"), failed.error)
  }

  @AfterEach
  fun stop() {
    lifetime.terminate()
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }
}
