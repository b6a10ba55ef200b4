/*
 * Runs the hosted connector's sign-in, API client, welcome-screen tab, web-link handling and usage
 * statistics against one HostedServiceStandIn loaded from example/hosted-data.json and shared by
 * the class. The companion's init sets the default URL property and registers the OAuth redirect
 * and web-link handlers before any test runs. The connection service is a single application-wide
 * instance, so signOut after each test resets the state that the next test would otherwise
 * inherit. signIn calls authorize and then waits for Connected on connectionStatus, and every wait
 * is bounded by withTimeout with 50 ms polling.
 */
package com.intellij.spaceport

import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.internal.statistic.eventLog.StatisticsEventLog
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.spaceport.gateway.AbstractSpaceGatewayConnectionService.SpaceGatewayWorkspaceTokenProvider
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus
import com.intellij.spaceport.gateway.SpaceportGatewayConnector
import com.intellij.spaceport.gateway.auth.AuthException
import com.intellij.spaceport.gateway.auth.SpaceWebLinkHandler
import com.intellij.spaceport.gateway.auth.SpaceportGatewayOAuthRedirectHandler
import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.client.SpaceGatewayApiImpl
import com.intellij.spaceport.gateway.client.connectionInfo
import com.intellij.spaceport.gateway.client.devEnv
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayWorkspaceComponent
import com.intellij.spaceport.gateway.spaceport.ui.SpaceportGatewayWelcomeScreenTab
import com.intellij.spaceport.gateway.ui.SpaceGatewayConnectorView
import com.intellij.spaceport.gateway.ui.SpaceGatewayLoginComponent
import com.intellij.spaceport.settings.SpaceLoginState
import com.intellij.util.application
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayConnectorAction
import com.jetbrains.gateway.api.GatewayUrlDispatcher
import com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC
import com.jetbrains.gateway.welcomeScreen.WelcomeScreenTabSelectionListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.hosted.HostedServiceStandIn
import java.io.IOException
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.io.path.readText
import kotlin.time.Duration.Companion.seconds

/** The hosted connector's jobs against the hosted-service stand-in (one shared app, so each test signs out). */
class HostedConnectorTest {
  /**
   * All test instances get the same application service, which is why the sign-out after each test
   * is needed.
   */
  private val service = SpaceportGatewayContext.connectionService()

  @AfterEach
  fun signOut() {
    service.signOut()
  }

  /**
   * Authorizes with a throwaway JPanel as parent and an empty callback, then takes the API from
   * the Connected status rather than from authorize. It is wrapped in runBlocking so that
   * non-suspending tests can call it.
   */
  private fun signIn(): SpaceGatewayApi = runBlocking {
    service.authorize(server.url, JPanel()) {}
    connected().api
  }

  /**
   * Waits for the first Connected status, failing with a timeout after 10 seconds, and casts it so
   * that its api is reachable.
   */
  private suspend fun connected() = withTimeout(10.seconds) {
    service.connectionStatus.first { it is SpaceGatewayConnectionStatus.Connected } as SpaceGatewayConnectionStatus.Connected
  }

  @Test
  fun `sign in through the browser redirect, keep the credentials, sign in again with them, sign out`() = runBlocking {
    val api = signIn()
    assertEquals("alice", api.me().username)
    // Sign-in stores credentials in PasswordSafe under a service name that contains the server's
    // host and ends with "-token".
    assertTrue(PasswordSafe.instance.serviceNames().any { "127.0.0.1" in it && it.endsWith("-token") })

    // A new workspace component reads the stored credentials and reaches Connected with no browser
    // step.
    val restarted = SpaceportGatewayWorkspaceComponent()
    withTimeout(10.seconds) { while (restarted.loginState.value !is SpaceLoginState.Connected) delay(50) }
    assertEquals(server.url, restarted.workspace.value!!.server)
    restarted.dispose()

    // After the access is revoked, the stored token is refused, so a new component ends
    // Disconnected with "Authentication failed".
    api.revokeAccess()
    val refused = SpaceportGatewayWorkspaceComponent()
    withTimeout(10.seconds) { while (refused.loginState.value !is SpaceLoginState.Disconnected) delay(50) }
    assertEquals("Authentication failed", (refused.loginState.value as SpaceLoginState.Disconnected).error)
    refused.dispose()

    service.signOut()
    assertTrue(service.connectionStatus.value is SpaceGatewayConnectionStatus.Disconnected)
    // Signing out removes the stored token asynchronously, so the loop waits until no entry for
    // this server's port remains.
    withTimeout(5.seconds) { while (PasswordSafe.instance.serviceNames().any { "127.0.0.1:${server.url.substringAfterLast(':')}" in it && it.endsWith("-token") }) delay(50) }
  }

  @Test
  fun `one-time code signs in, a wrong code is refused, an expired token is refreshed`() = runBlocking {
    // A second server overrides only tokenLifetimeSeconds, to 1, and use closes it at the end of
    // the block.
    val shortLived = HostedServiceStandIn(JsonObject(data + ("tokenLifetimeSeconds" to JsonPrimitive(1))))
    shortLived.use {
      val space = SpaceAuthWithCode.authorize(it.url, it.issueOneTimeCode(), SpaceportGatewayContext)
      val api = connected().api
      assertEquals(space.server, api.server)
      val first = space.client.tokenSource.token().accessToken
      // 1100 ms outlasts the 1 s lifetime, so the next call has to refresh, which shows as a
      // different access token.
      delay(1100)
      assertEquals("alice", api.me().username)
      assertTrue(space.client.tokenSource.token().accessToken != first)
    }
    // Signing out first means the status then reflects only the failed attempt with the wrong
    // code.
    service.signOut()
    // runBlocking is nested because authorize suspends and the assertThrows lambda does not.
    val refused = assertThrows<AuthException> { runBlocking { SpaceAuthWithCode.authorize(server.url, "wrong", SpaceportGatewayContext) } }
    assertEquals("Unknown or used code", refused.message)
    // The same failure is also published on the shared service as ConnectingError.
    assertEquals("Unknown or used code", (service.connectionStatus.value as SpaceGatewayConnectionStatus.ConnectingError).error)
  }

  @Test
  fun `the API client reads, activates, polls, restarts and revokes`() = runBlocking {
    val api = signIn()
    val env = api.rdWorkspace("env-1")
    // env-1 starts Hibernated per the data file and has no connection info yet.
    assertEquals("Hibernated", env.state)
    assertEquals("SHOP", api.projectInfo(env.projectId).key.key)
    assertNull(api.rdGatewayConnectionInfo("env-1"))

    // This lifetime bounds the polling flows from devEnv and connectionInfo, and terminate stops
    // them.
    val lifetime = LifetimeSource()
    val polled = api.devEnv(lifetime, "env-1")
    // Activation comes after the poll has started, so the poll sees the change to Active.
    api.activateWorkspace("env-1")
    withTimeout(10.seconds) { polled.first { it.state == "Active" } }
    assertTrue(api.connectionInfo(lifetime, "env-1").value!!.relayLink.endsWith("/relay/env-1"))
    api.restartWorkspace("env-1")
    assertEquals("Restarting", api.rdWorkspace("env-1").state)
    lifetime.terminate()

    // HTTP failures surface as an IOException whose message carries the status, here [404] and,
    // after revocation, [401].
    assertTrue(assertThrows<IOException> { runBlocking { api.rdWorkspace("env-unknown") } }.message!!.contains("[404]"))
    api.revokeAccess()
    assertTrue(assertThrows<IOException> { runBlocking { api.me() } }.message!!.contains("[401]"))
  }

  @Test
  fun `a server out of reach fails after the retries`() = runBlocking<Unit> {
    val space = SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext)
    // Nothing answers on port 1, so after the 2 allowed retries the ConnectException reaches the
    // caller.
    val unreachable = SpaceGatewayApiImpl("http://127.0.0.1:1", SpaceGatewayWorkspaceTokenProvider(space), backoffMaxRetries = 2, space = space)
    assertThrows<java.net.ConnectException> { runBlocking { unreachable.me() } }
  }

  @Test
  fun `the connector's tile and its tab switch between the sign-in and signed-in pages`() = runBlocking {
    val connector = SpaceportGatewayConnector()
    assertEquals("Hosted Dev Environments", connector.title)
    assertTrue(connector.documentationAction!!.url.startsWith(server.url + "/explore"))
    assertTrue(connector.createView(LifetimeDefinition()) is SpaceGatewayConnectorView)

    // The empty callback is enough here, and !! fails the test if no tab is returned.
    val tab = connector.getRecentConnections {}!!
    val view = tab.createRecentsView(LifetimeDefinition())
    tab.updateRecentView()
    // Polls the view's first child on the EDT every 50 ms; the error after the loop is never
    // reached and only gives the block a type.
    suspend fun shown() = withTimeout(10.seconds) {
      while (true) { val child = onEdt { view.components.firstOrNull() }; if (child != null) return@withTimeout child; delay(50) }
      @Suppress("UNREACHABLE_CODE") error("")
    }
    // The empty component is matched by its simple class name.
    assertTrue(shown().javaClass.simpleName == "SpaceGatewayWelcomeScreenTabEmptyComponent")
    signIn()
    // After sign-in the tab replaces its content with the login component.
    withTimeout(10.seconds) { while (shown() !is SpaceGatewayLoginComponent) delay(50) }

    val selected = mutableListOf<String>()
    // Records every tab selection published on the application bus, so the assertion below can
    // require exactly one.
    application.messageBus.subscribe(WELCOME_SCREEN_SELECT_TAB_TOPIC, object : WelcomeScreenTabSelectionListener {
      override fun selectRecentConnectionsTab(id: String) { selected += id }
    })
    (connector.createView(LifetimeDefinition()) as GatewayConnectorAction).invoke()
    assertEquals(listOf(SpaceportGatewayWelcomeScreenTab.ID), selected)
  }

  @Test
  fun `a web link shows the tab, loads the environment and warns of a frozen instance type`() = runBlocking {
    signIn()
    // Clears earlier dialogs so that single() below sees only this test's message.
    MessagesService.getInstance().shown.clear()
    var shown = false
    WelcomeFrame.onShow = { shown = true }
    // Redirects are not followed, so the Location header gives the link that the dispatcher is
    // then handed.
    val link = java.net.URI("${server.url}/rd/open/env-2").toURL().openConnection().let {
      (it as java.net.HttpURLConnection).instanceFollowRedirects = false
      it.getHeaderField("Location")
    }
    val handle = GatewayUrlDispatcher.dispatch(link) as GatewayConnectionHandle
    assertEquals("Web shop", handle.getTitle())
    assertTrue(shown)
    // The warning dialog appears asynchronously, after dispatch has returned.
    withTimeout(10.seconds) { while (MessagesService.getInstance().shown.isEmpty()) delay(50) }
    assertEquals("Cluster Is Being Prepared", MessagesService.getInstance().shown.single().title)
    assertTrue(server.calls.any { it.endsWith("/api/sdk/rd-workspaces/get-by-id") })
    // Without the wsNumber parameter the link is not recognised, and dispatch returns null.
    assertNull(GatewayUrlDispatcher.dispatch(link.replace("wsNumber=2&", "")))
  }

  @Test
  fun `the jobs record their usage statistics`() {
    signIn()
    SpaceportGatewayConnector().getRecentConnections {}!!.updateRecentView()
    // Events are compared as their string forms, including their data in braces.
    val events = StatisticsEventLog.events.map { it.toString() }
    assertTrue("gateway.space.connector.logged.in {auto=false}" in events)
    assertTrue("gateway.space.connector.tab.selected" in events)
  }

  /**
   * invokeAndWait blocks the caller until the block has run on the Swing event thread, so this
   * must not be called from that thread. The cast is needed because result is declared nullable.
   */
  private fun <T> onEdt(block: () -> T): T {
    var result: T? = null
    SwingUtilities.invokeAndWait { result = block() }
    @Suppress("UNCHECKED_CAST") return result as T
  }

  companion object {
    /**
     * The path is relative, so it resolves against the test's working directory.
     */
    private val data = Json.parseToJsonElement(Path.of("example/hosted-data.json").readText()).jsonObject
    private val server = HostedServiceStandIn(data)

    init {
      // Set in the class initializer, before any test runs, so the connector's default server URL
      // points at this server.
      System.setProperty("gateway.codecanvas.connector.default.url", server.url)
      GatewayUrlDispatcher.urlHandlers += SpaceportGatewayOAuthRedirectHandler()
      GatewayUrlDispatcher.connectionProviders += SpaceWebLinkHandler()
      StatisticsEventLog.printEvents = false
    }

    /**
     * Closes the shared server once, after all tests.
     */
    @JvmStatic
    @AfterAll
    fun stop() = server.close()
  }
}
