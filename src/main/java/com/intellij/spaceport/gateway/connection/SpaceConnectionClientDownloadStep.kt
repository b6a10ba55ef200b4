/*
 * Makes sure a client frontend for the connection's IDE build is present, as a suspend step that
 * returns a Result instead of throwing. It parses flow.connectionData.ideBuild, reuses an already
 * extracted client or downloads one while reporting progress into clientDownload, and turns a
 * missing installation or any thrown error into Result.failure. The lifetime lt goes to the
 * progress reporter and also sets how loudly errors are logged.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.openapi.util.BuildNumber
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.intellij.remoteDev.downloader.FrontendInstallation
import com.intellij.spaceport.gateway.isAlive
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import libraries.coroutines.extra.Lifetime

internal class SpaceConnectionClientDownloadStep(
  private val activity: String,
  private val flow: SpaceConnectionFlow,
  private val clientDownload: MutableStateFlow<SpaceConnectionState.Activation.ClientDownload>,
  private val lt: Lifetime,
) : suspend (CoroutineScope) -> Result<Unit> {

  override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
    return try {
      // When this registry flag is on, no build is parsed or downloaded and the step succeeds at
      // once.
      if (Registry.`is`("rdct.always.use.embedded.client")) {
        SpaceConnectionFlow.LOG.info("$activity: skip downloading because embedded client will be used")
        return Result.success(Unit)
      }
      // An unparsable build string returns a failure straight from invoke, so the catch block does
      // not log it.
      val clientBuildNumber = BuildNumber.fromStringOrNull(flow.connectionData.ideBuild)
                              ?: return Result.failure(IllegalArgumentException("Can't parse build number: ${flow.connectionData.ideBuild}"))
      // Both branches yield a nullable installation. A client found on disk posts a finished
      // progress of 1.0, so the UI shows it as done.
      val installation: FrontendInstallation? = if (CodeWithMeClientDownloader.isClientDownloaded(clientBuildNumber)) {
        SpaceConnectionFlow.LOG.info("$activity: already downloaded")
        with(flow) {
          clientDownload.postProgressUpdate(SpaceportGatewayBundle.message("rd.list.label.jetbrains.client.downloaded"), null, 1.0, null)
        }
        CodeWithMeClientDownloader.extractedClientData(clientBuildNumber)
      }
      else {
        SpaceConnectionFlow.LOG.info("$activity: start download")
        CodeWithMeClientDownloader.downloadFrontend(clientBuildNumber, flow.clientDownloadProgress(lt, clientDownload))
      }
      // A null installation from either branch becomes an IllegalStateException failure.
      if (installation != null) {
        SpaceConnectionFlow.LOG.info("$activity: downloaded to ${installation.installationHome}")
        Result.success(Unit)
      }
      else {
        SpaceConnectionFlow.LOG.info("$activity: Client wasn't downloaded by unknown reason")
        Result.failure(IllegalStateException("Client wasn't downloaded by unknown reason"))
      }
    }
    catch (e: Throwable) {
      // Errors after lt has ended are logged only at debug level. In either case the throwable is
      // returned, not rethrown.
      if (lt.isAlive) {
        SpaceConnectionFlow.LOG.info("$activity: Error while downloading client", e)
      }
      else {
        SpaceConnectionFlow.LOG.debug("$activity: Error while downloading client", e)
      }
      Result.failure(e)
    }
  }
}
