package com.intellij.docker.example

import com.intellij.internal.statistic.eventLog.StatisticsEventLog
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus
import com.intellij.spaceport.gateway.SpaceportGatewayConnector
import com.intellij.spaceport.gateway.auth.SpaceWebLinkHandler
import com.intellij.spaceport.gateway.auth.SpaceportGatewayOAuthRedirectHandler
import com.intellij.spaceport.gateway.client.connectionInfo
import com.intellij.spaceport.gateway.client.data.fullName
import com.intellij.spaceport.gateway.client.devEnv
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.connection.SpaceConnectionFlow
import com.intellij.spaceport.gateway.client.data.status
import com.intellij.spaceport.gateway.toHttpApi
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionData
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionState
import com.intellij.spaceport.gateway.web.flow.v2.presentableText
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.utils.PollingOptions
import com.intellij.openapi.ui.messages.MessagesService
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayUrlDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import libraries.coroutines.extra.LifetimeSource
import standin.hosted.HostedServiceStandIn
import circlet.platform.client.resolve
import circlet.rd.api.impl.rdWorkspaceService
import com.intellij.ide.BrowserUtil
import com.intellij.ide.actions.RevealFileAction
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayDevEnvComponentVm
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayRdListConnectVm
import java.nio.file.Files
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import runtime.reactive.property
import java.nio.file.Path
import javax.swing.JPanel
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** The data file the hosted-service stand-in starts from when none is given. */
const val HOSTED_DATA = "example/hosted-data.json"

/**
 * Starts the hosted-service stand-in on the data file and does the launcher's part for the hosted connector: the
 * server is its default address (and holds the problem report's new-issue page), and its URL handler and connection
 * provider take the launcher's URL scheme.
 */
fun startHostedService(dataFile: String): HostedServiceStandIn {
  val server = HostedServiceStandIn(Path.of(dataFile))
  // The launcher's JVM has asked for its time zone (its log's timestamps) before a connector runs: user.timezone is set.
  java.util.TimeZone.getDefault()
  // These properties are set before the caller creates the connector, so its default URL and the
  // report page point at this server.
  System.setProperty("gateway.codecanvas.connector.default.url", server.url)
  System.setProperty("gateway.hosted.report.issue.url", "${server.url}/newIssue")
  // With these registered, dispatched URLs of the launcher's scheme reach the OAuth redirect
  // handler and the web link handler.
  GatewayUrlDispatcher.urlHandlers += SpaceportGatewayOAuthRedirectHandler()
  GatewayUrlDispatcher.connectionProviders += SpaceWebLinkHandler()
  println("hosted service stand-in at ${server.url}")
  return server
}

/**
 * `hosted <job> [data file] [dev environment]`, against the hosted-service stand-in:
 * `sign-in` (through the browser redirect, then sign-out), `code` (a one-time code, and a wrong one), `api <env>`
 * (the API client: me, the environment, its project, activate and poll until active, connection info, restart,
 * revoke), `link <env>` (the web page's link to an environment), `connect <env>` / `connect-external <env>` (the
 * connection flow, through the relay to the thin client, or to an external IDE), `logs <env>` / `report <env>` (the
 * environment row's "Download logs" and "Report problem" actions), `create` (the create-environment page, under Xvfb;
 * see createEnvironmentExample). Each ends with the usage statistics recorded.
 */
fun hostedExample(args: List<String>) = runBlocking {
  // Defaults are the "sign-in" job, the bundled data file and "env-1".
  val job = args.getOrNull(0) ?: "sign-in"
  val server = startHostedService(args.getOrElse(1) { HOSTED_DATA })
  val envId = args.getOrElse(2) { "env-1" }
  SpaceportGatewayConnector()
  val service = SpaceportGatewayContext.connectionService()
  try {
    // The whole job is capped at 30 seconds. A timeout is caught below, and the statistics are
    // still printed.
    withTimeout(30.seconds) {
      when (job) {
        "sign-in" -> {
          service.authorize(server.url, JPanel()) { println("onLogin called") }
          // The cast holds because first returns only a Connected status.
          val status = service.connectionStatus.first { it is SpaceGatewayConnectionStatus.Connected } as SpaceGatewayConnectionStatus.Connected
          println("signed in to ${status.server} as ${status.api.me().fullName()}")
          service.signOut()
          println("signed out: ${service.connectionStatus.value.javaClass.simpleName}")
        }
        "code" -> {
          val space = SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext)
          println("signed in to ${space.server} with a one-time code")
          service.signOut()
          // The failure of the wrong code is printed; null would mean it was accepted.
          println("a wrong code: " + runCatching { SpaceAuthWithCode.authorize(server.url, "wrong", SpaceportGatewayContext) }.exceptionOrNull())
        }
        "api" -> {
          SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext)
          // The connected API is taken from the service's status, not from what authorize returns.
          val api = (service.connectionStatus.first { it is SpaceGatewayConnectionStatus.Connected } as SpaceGatewayConnectionStatus.Connected).api
          println("me: ${api.me()}")
          val env = api.rdWorkspace(envId)
          println("environment: $env")
          println("project: ${api.projectInfo(env.projectId)}")
          val lifetime = LifetimeSource()
          val polled = api.devEnv(lifetime, envId)
          api.activateWorkspace(envId)
          // forceUpdate refreshes the polled value at once, so the state printed next follows the
          // activation.
          polled.forceUpdate()
          println("activating: ${polled.value.state}")
          // This suspends until polling sees "Active"; the 30-second cap bounds it.
          println("active: ${polled.first { it.state == "Active" }.state}")
          println("connection info: ${api.connectionInfo(lifetime, envId).value}")
          api.restartWorkspace(envId)
          println("restarting: ${api.rdWorkspace(envId).state}")
          // Ending the lifetime stops the polling before access is revoked.
          lifetime.terminate()
          api.revokeAccess()
          // Every call after revoking is expected to fail; the exception is printed.
          println("after revoking: " + runCatching { api.me() }.exceptionOrNull())
        }
        "link" -> {
          // A page without a Location header ends the job with its status and answer.
          val link = runCatching { redirectOf("${server.url}/rd/open/$envId") }.getOrElse { return@withTimeout println("no link: ${it.message}") }
          // The result is null when no connection provider takes the link.
          val handle = GatewayUrlDispatcher.dispatch(link) as GatewayConnectionHandle?
          println("link opened: ${handle?.getTitle()}")
          // The server is polled every 100 ms until it has answered get-by-id. The second after
          // that lets messages appear.
          while (server.calls.none { it.endsWith("rd-workspaces/get-by-id") }) delay(100.milliseconds)
          delay(1.seconds)
          println("messages shown: ${MessagesService.getInstance().shown}")
        }
        "connect", "connect-external" -> {
          val flow = connectionFlow(server, envId)
          // The printing job is a child of this scope and never completes on its own. It is
          // cancelled below, or the timeout would wait on it.
          val printing = flow.connectionState.onEach { println("state: ${it.presentableText()}") }.launchIn(this)
          if (job == "connect") flow.connect() else flow.connectExternal()
          val settled = { it: SpaceConnectionState -> it is SpaceConnectionState.Connected || it is SpaceConnectionState.Failed || it is SpaceConnectionState.ActivationFailed }
          // The external path stays in its activation state once the IDE link is opened: that is where it settles.
          val client = withTimeout(20.seconds) {
            if (job == "connect") flow.connectionState.first(settled)
            else { while (BrowserUtil.opened.isEmpty() && !settled(flow.connectionState.value)) delay(100.milliseconds); flow.connectionState.value }
          }
          println("settled: ${client.presentableText()}")
          if (client is SpaceConnectionState.Connected) {
            // The thin client is given two seconds to receive its data. last() throws when no
            // client is linked.
            delay(2.seconds)
            println("thin client received: ${LinkedClientManager.getInstance().clients.last().received}")
          }
          flow.terminate()
          printing.cancel()
        }
        "logs", "report" -> {
          val space = SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext)
          // The !! requires that the environment exists on the server.
          val env = rdWorkspaceService(space.client.api).getById(envId)!!.resolve().property()
          val lifetime = LifetimeSource()
          // The row is built with its own connect view model, the way the environment list builds
          // it.
          val row = SpaceGatewayDevEnvComponentVm(lifetime, space, env, SpaceGatewayRdListConnectVm(lifetime, space, env, SpaceportGatewayContext), null.property())
          val name = SpaceportGatewayBundle.message(if (job == "logs") "rd.list.download.logs" else "rd.list.report.problem")
          // The action is found by its localized display name; first() throws when the row does
          // not offer it.
          row.additionalActions.value.first { it.name == name }.action(JPanel())
          // Downloaded logs show up as revealed files, and reports as archives uploaded to the
          // server.
          RevealFileAction.opened.forEach { println("$it: ${tarEntries(Files.readAllBytes(it))}") }
          server.reports.forEach { (id, archive) -> println("report $id uploaded: ${tarEntries(archive)}") }
          // The issue page's request is given one second to arrive.
          delay(1.seconds)
          println("issue page opened: ${server.calls.filter { it.startsWith("GET /newIssue") }}")
          println("messages shown: ${MessagesService.getInstance().shown}")
          lifetime.terminate()
        }
        "create" -> createEnvironmentExample(server)
        else -> println("unknown job $job")
      }
    }
  }
  catch (e: Throwable) {
    // Any failure, including the timeout, is printed rather than thrown, so finally still reports.
    e.printStackTrace()
  }
  finally {
    println("usage statistics recorded:")
    StatisticsEventLog.events.forEach { println("  $it") }
    server.close()
    // The process always exits with 0, also after a failure.
    kotlin.system.exitProcess(0)
  }
}

/** The connection flow to an environment of the stand-in, signed in with a one-time code as the web page's link is. */
suspend fun connectionFlow(server: HostedServiceStandIn, envId: String): SpaceConnectionFlow {
  // The one code signs in now and again in the re-authentication lambda below.
  val code = server.issueOneTimeCode()
  val space = SpaceAuthWithCode.authorize(server.url, code, SpaceportGatewayContext)
  val api = space.toHttpApi()
  val env = api.rdWorkspace(envId)
  val project = api.projectInfo(env.projectId)
  // The environment's own build, as the launcher's list takes it.
  val build = rdWorkspaceService(space.client.api).getById(envId)!!.resolve().ideVersionDetails.build
  val data = SpaceConnectionData(envId, env.status, env.number, project.key.key, project.name, server.url, build,
                                 env.ideType.id, code, null, SpaceportGatewayContext)
  return SpaceConnectionFlow(LifetimeSource(), data) { SpaceAuthWithCode.authorize(server.url, code, SpaceportGatewayContext) }
}

/** The names and sizes of the files in a .tar.gz archive. */
fun tarEntries(archive: ByteArray): List<String> =
  TarArchiveInputStream(GzipCompressorInputStream(archive.inputStream())).use { tar ->
    generateSequence { tar.nextEntry }.map { "${it.name} (${it.size} bytes)" }.toList()
  }

/** Where the server's page sends the browser: the launcher link; the server's error (status and answer) when it sends none. */
fun redirectOf(url: String): String {
  val connection = java.net.URI(url).toURL().openConnection() as java.net.HttpURLConnection
  // Redirects are not followed, so the Location header holds the page's own target.
  connection.instanceFollowRedirects = false
  // getHeaderField sends the request. Without a Location, the status and error body become the
  // exception's message.
  return connection.getHeaderField("Location") ?: error("${connection.responseCode} ${connection.errorStream.reader().readText()}")
}
