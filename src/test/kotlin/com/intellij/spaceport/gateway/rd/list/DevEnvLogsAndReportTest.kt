/*
 * Tests a dev environment row's "download logs" and "report problem" actions through
 * SpaceGatewayDevEnvComponentVm, against a HostedServiceStandIn created afresh for each test
 * instance. The fields must be built in order: the server, a one-time-code sign-in, the env-2
 * record fetched through the signed-in client, and then the view model around it. Results are read
 * from recording hooks: RevealFileAction.opened, MessagesService's shown list, BrowserUtil.opened
 * and the server's reports. stop clears the log-path property, ends the lifetime, signs out and
 * closes the server.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.platform.client.resolve
import circlet.rd.api.impl.rdWorkspaceService
import com.intellij.ide.BrowserUtil
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.openapi.util.BuildNumber
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.jetbrains.gateway.ssh.util.getDefaultClientLogPath
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import runtime.reactive.property
import standin.hosted.HostedServiceStandIn
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.TimeZone
import javax.swing.JPanel
import kotlin.io.path.createDirectories
import kotlin.io.path.name
import kotlin.io.path.writeText

/** An environment's logs downloaded and a problem report made through its row's actions, against the hosted-service stand-in. */
class DevEnvLogsAndReportTest {
  private val server = HostedServiceStandIn(Path.of("example/hosted-data.json"))
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }
  private val lifetime = LifetimeSource()
  /**
   * The record is fetched and resolved over the signed-in client, and !! fails the test if env-2
   * is missing.
   */
  private val vm = runBlocking { rdWorkspaceService(space.client.api).getById("env-2")!!.resolve() }.property().let { env ->
    SpaceGatewayDevEnvComponentVm(lifetime, space, env, SpaceGatewayRdListConnectVm(lifetime, space, env, SpaceportGatewayContext), null.property())
  }

  init {
    TimeZone.getDefault() // the host's JVM has its time zone (user.timezone) set
    RevealFileAction.opened.clear()
    MessagesService.getInstance().shown.clear()
    // Points the issue page at the server, so the browser URL opened after the report can be
    // checked.
    System.setProperty("gateway.hosted.report.issue.url", "${server.url}/newIssue")
  }

  /**
   * Looks the action up by its key and runs it with a new panel as parent.
   */
  private fun runAction(key: String) = vm.action(key).action(JPanel())

  /**
   * Unpacks gzip and then tar, reading each entry's contents as UTF-8 text keyed by name; a
   * repeated name keeps its last contents.
   */
  private fun tarEntries(input: InputStream): Map<String, String> = TarArchiveInputStream(GzipCompressorInputStream(input)).use { tar ->
    generateSequence { tar.nextEntry }.associate { it.name to tar.readAllBytes().decodeToString() }
  }

  @Test
  fun `the IDE and container logs downloaded and revealed, the problem report's archive uploaded with its headers`(@TempDir dir: Path) {
    runAction("rd.list.download.logs")
    // Destructuring assumes the first two revealed files are the IDE logs and then the container
    // logs.
    val (ideLogs, containerLogs) = RevealFileAction.opened
    assertTrue(ideLogs.name.startsWith("ide-logs.") && ideLogs.name.endsWith(".tar.gz"))
    assertTrue(tarEntries(Files.newInputStream(ideLogs)).getValue("ide.log").startsWith("dev environment env-2: IDE WS 243.1, Active"))
    assertTrue(tarEntries(Files.newInputStream(containerLogs)).getValue("container.log").startsWith("dev environment env-2: container of shop-frontend"))

    // Redirecting the log path to the temp dir lets the report pick up launcher.log; stop clears
    // the property again.
    System.setProperty("idea.log.path", dir.resolve("log").toString())
    dir.resolve("log").createDirectories().resolve("launcher.log").writeText("launcher started")
    // The client log goes where the report looks for build WS 243.1, which gives the entry name
    // checked below.
    Path.of(getDefaultClientLogPath(BuildNumber("WS", listOf(243, 1)))).createDirectories().resolve("client.log").writeText("client started")
    runAction("rd.list.report.problem")
    // single() requires that exactly one report was uploaded.
    val archive = tarEntries(server.reports.values.single().inputStream())
    assertEquals("client started", archive["JetBrainsClient243.1/client.log"])
    assertTrue(archive.keys.any { it.startsWith("logs-") && it.endsWith(".zip") })
    assertTrue(BrowserUtil.opened.last().startsWith("${server.url}/newIssue?project=RDO"))
    // An empty dialog list means the report raised no error.
    assertEquals(emptyList<MessagesService.Message>(), MessagesService.getInstance().shown)
  }

  @Test
  fun `with the server gone the downloads are empty files and the report shows its error`() {
    // Both actions are looked up before the server closes, so only running them meets the dead
    // server.
    val (download, report) = listOf(vm.action("rd.list.download.logs"), vm.action("rd.list.report.problem"))
    server.close()
    download.action(JPanel())
    // Both downloads still produce revealed files, each of size 0.
    assertEquals(listOf(0L, 0L), RevealFileAction.opened.map { Files.size(it) })

    // The count is saved so the test can show that a failed report opens no browser page.
    val browsed = BrowserUtil.opened.size
    report.action(JPanel())
    val deadline = System.currentTimeMillis() + 5000
    // Polls this thread for up to 5 s, because the error dialog is shown asynchronously.
    while (MessagesService.getInstance().shown.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    assertEquals(SpaceportGatewayBundle.message("rd.list.report.error.message"), MessagesService.getInstance().shown.single().message)
    assertEquals(browsed, BrowserUtil.opened.size)
  }

  @AfterEach
  fun stop() {
    System.clearProperty("idea.log.path")
    lifetime.terminate()
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }
}
