/*
 * Builds and sends a troubleshooting report for one dev environment. report() runs a cancellable
 * modal task that packs the client's log folder and the Gateway's own log pack into a temporary
 * tar.gz archive. It then uploads that archive with a PUT to an endpoint the server issues, and
 * opens a browser on a new-issue page prefilled with links built from the returned report id. The
 * archive and upload steps run on the IO dispatcher within the given lifetime, while the task
 * thread blocks on each in turn. A failure is logged and, unless the user cancelled, shown in an
 * error dialog; the archive is deleted in every case.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdTroubleshootService
import circlet.workspaces.Workspace
import com.intellij.ide.BrowserUtil
import com.intellij.ide.logsUploader.LogPacker
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.openapi.util.BuildNumber
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.SpaceIdeTypeMapping
import com.intellij.spaceport.utils.SpaceUrls
import com.intellij.util.Urls
import com.intellij.util.io.Compressor
import com.intellij.util.io.HttpRequests
import com.intellij.util.net.NetUtils
import com.intellij.util.ui.UIUtil
import com.jetbrains.gateway.ssh.util.getDefaultClientLogPath
import java.io.BufferedInputStream
import java.io.File
import java.net.HttpURLConnection
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.swing.JComponent
import kotlin.io.path.name
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.asCompletableFuture
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.async
import libraries.coroutines.extra.launch
import libraries.klogging.logger
import runtime.reactive.Property

/**
 * devEnv is read afresh at each use, so ids and builds come from its value at that moment; space
 * supplies the server URL and API client, and parent owns the progress and error dialogs.
 */
class SpaceGatewayReport(
    private val lt: Lifetime,
    private val devEnv: Property<Rd_Workspace>,
    private val space: Workspace,
    private val parent: JComponent
) {
    /**
     * Formats the current time as day.month.year with a 24-hour clock, in the zone named by the
     * user.timezone system property; TimeZone maps an unknown name to GMT.
     */
    private fun getTimestamp(): String {
        val timezone =
            System.getProperty("user.timezone")
        val df = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
        df.timeZone = TimeZone.getTimeZone(timezone)
        return df.format(Date())
    }

    fun report() {
        // Taken before the task is queued, so it records when the report was requested rather than
        // when the upload ended.
        val timestamp = getTimestamp()
        // The final true makes the task cancellable, which is what lets checkCanceled below stop
        // it.
        object : com.intellij.openapi.progress.Task.Modal(
            null,
            parent,
            SpaceportGatewayBundle.message("rd.list.report.uploading") + "...",
            true
        ) {
            override fun run(indicator: ProgressIndicator) {
                indicator.isIndeterminate = false
                var file: File? = null
                try {
                    file =
                        createLogsArchive() //compress gw logs and client logs(if possible)
                    // Marks the archive step as the first quarter of the work.
                    indicator.fraction = 0.25

                    // Throws when the user has cancelled, skipping the upload; the catch below
                    // then sees isCanceled and shows no dialog.
                    indicator.checkCanceled()

                    val reportId = uploadGwLogs(file, indicator)

                    launchBrowser(timestamp, reportId)
                } catch (e: Throwable) {
                    // Catching Throwable also catches cancellation and the ExecutionException that
                    // wraps a failed archive or upload step.
                    logger().info(e)
                    if (!indicator.isCanceled) {
                        showErrorDialog()
                    }
                } finally {
                    // Runs after success, failure and cancel alike; file stays null when the
                    // archive itself could not be made.
                    file?.delete()
                }
            }
        }.queue()
    }

    private fun launchBrowser(timestamp: String, reportId: String) {
        val clientLogsUrl =
            SpaceUrls.rdClientTroubleshootLogs(space.server, reportId, devEnv.value.id)
        val hostLogsUrl =
            SpaceUrls.rdHostTroubleshootLogs(space.server, reportId, devEnv.value.id)
        val ideLogsUrl =
            SpaceUrls.rdIdeLogs(space.server, devEnv.value.id)
        val appInfo = ApplicationInfoEx.getInstanceEx()
        // Each line pairs a label with a value or link, so the new issue carries the environment,
        // builds and log locations.
        val description =
            """
            Date and time: $timestamp
            CodeCanvas stack url: ${space.server}
            Dev environment: ${space.server}/all-ns/rd/environment/${devEnv.value.id} 
            Client details: ${devEnv.value.ideVersionDetails.versionDisplayName}
            Client build: ${devEnv.value.ideVersionDetails.build}
            Gateway build: ${appInfo.fullVersion}
            Client and Gateway logs: $clientLogsUrl
            Dev environment host logs: $hostLogsUrl
            IDE back-end logs: $ideLogsUrl
            """.trimIndent()
        val summary = "Report for dev environment: ${devEnv.value.id}"
        //open browser
        BrowserUtil.browse(youtrackUrl(summary, description))
    }

    private fun showErrorDialog() {
        // The dialog is shown on the EDT, since run() executes on a background thread.
        lt.launch(Dispatchers.EDT) {
            blockingContext {
                MessagesService.getInstance().showMessageDialog(
                    project = null,
                    parentComponent = parent,
                    message = SpaceportGatewayBundle.message("rd.list.report.error.message"),
                    title = SpaceportGatewayBundle.message("rd.list.report.error.title"),
                    options = arrayOf(SpaceportGatewayBundle.message("rd.list.report.error.close")),
                    icon = UIUtil.getErrorIcon(),
                    doNotAskOption = null,
                    alwaysUseIdeaUI = true,
                    helpId = null
                )
            }
        }
    }

    /**
     * Stands in for logs that could not be found, so the archive still records the error; if
     * writing fails, the empty temp file is returned anyway.
     */
    private fun createFallbackFile(name: String, content: String): Path {
        val fallbackFile = Files.createTempFile(name, ".txt")
        try {
            Files.write(fallbackFile, content.toByteArray())
        } catch (e: Throwable) {
            logger<SpaceGatewayReport>().info(e)
        }
        return fallbackFile
    }

    /**
     * get() blocks the calling task thread until the archive is written; an error inside surfaces
     * as an ExecutionException.
     */
    private fun createLogsArchive(): File =
        lt.async(Dispatchers.IO) {
            val buildNumber = devEnv.value.ideVersionDetails.build
            var clientLogsPath =
                try {
                    // A null product code or a build string that cannot be parsed raises an
                    // exception, so both fall through to the fallback file.
                    val buildNumberObj = BuildNumber.fromStringWithProductCode(
                        buildNumber,
                        SpaceIdeTypeMapping.getPlatformProduct(devEnv.value.ideType)?.productCode!!
                    )!!
                    File(getDefaultClientLogPath(buildNumberObj)).toPath()
                } catch (e: Throwable) {
                    logger<CoroutineScope>().info(e)
                    createFallbackFile("JetBrainsClient$buildNumber", e.toString())
                }

            val gwLogsPath =
                try {
                    LogPacker.packLogs(null)
                } catch (e: Throwable) {
                    logger<CoroutineScope>().info(e)
                    createFallbackFile(ApplicationNamesInfo.getInstance().productName.lowercase(), e.toString())
                }
            // For example, build 233.1.2 and id abc give the prefix client_233_1_2_abc_logs.
            val fileName = "client_${buildNumber}_${devEnv.value.id}_logs".replace(".", "_")
            val logsFile = Files.createTempFile(fileName, ".tar.gz").toFile()
            // The fallback is a file, added as one; the client's log folder is added with its
            // files.
            Compressor.Tar(logsFile, Compressor.Tar.Compression.GZIP).use { output ->
                // The fallback is a file, added as one; the client's log folder is added with its files.
                if (Files.isRegularFile(clientLogsPath)) output.addFile(clientLogsPath.name, Files.readAllBytes(clientLogsPath))
                else output.addDirectory("JetBrainsClient$buildNumber", clientLogsPath)
                // The Gateway log pack is read fully into memory before being added.
                BufferedInputStream(Files.newInputStream(gwLogsPath)).use { input ->
                    output.addFile(gwLogsPath.name, input.readBytes())
                }
            }
            return@async logsFile
        }.asCompletableFuture().get()

    /**
     * Blocks the caller like createLogsArchive and returns the report id that the log links in
     * launchBrowser are built from.
     */
    private fun uploadGwLogs(archive: File, progress: ProgressIndicator) =
        lt.async<String>(Dispatchers.IO) {
            val reportService = space.client.api.rdTroubleshootService()
            // The server hands out the upload URL, the headers the upload must carry, and the
            // report id.
            val uploadEndpoint = reportService.initReport(devEnv.value.id)

            HttpRequests.put(uploadEndpoint.uploadUrl, "application/octet-stream")
                .productNameAsUserAgent()
                .tuner { connection ->
                    for ((name, value) in uploadEndpoint.headers) {
                        connection.addRequestProperty(name, value)
                    }
                }
                .connect { request ->
                    val connection = request.connection as HttpURLConnection
                    // A fixed length sends the body streamed with a matching Content-Length,
                    // instead of buffered in memory first.
                    connection.setFixedLengthStreamingMode(archive.length())
                    connection.outputStream.use { output ->
                        archive.inputStream().buffered(65536).use { input ->
                            NetUtils.copyStreamContent(progress, input, output, archive.length())
                        }
                    }
                    val responseCode = connection.responseCode
                    // Only 2xx counts as success; anything else throws, and run() treats that as a
                    // failed report.
                    if (responseCode !in 200..299) {
                        error("Upload failed with HTTP status $responseCode")
                    }
                }

            return@async uploadEndpoint.reportId
        }.asCompletableFuture().get()

    /**
     * Builds the new-issue URL with project, summary and description as encoded query parameters.
     */
    private fun youtrackUrl(summary: String, description: String): String {
        val params = mapOf(
            "project" to "RDO",
            "description" to description,
            "summary" to summary
        )
        // Yields "&c=Type+Report", appended after the encoded query so its plus sign is not
        // escaped again.
        val additionalParams = listOf("Type+Report").joinToString("") { "&c=$it" }
        // The issue tracker's new-issue page; the setting points it elsewhere (such as a server on this machine).
        val newIssuePage = System.getProperty("gateway.hosted.report.issue.url", "https://youtrack.jetbrains.com/newIssue")
        return Urls.newFromEncoded(newIssuePage).addParameters(params)
            .toExternalForm() + additionalParams
    }
}
