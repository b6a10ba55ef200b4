// Stand-in for the thin client's downloader (com.intellij.remoteDev.downloader.CodeWithMeClientDownloader): a client
// of a build is "downloaded" into a folder under `thin.client.cache` (default: the temporary folder), reporting its
// progress in steps; the thin client itself is the stand-in ThinClientHandle starts.
package com.intellij.remoteDev.downloader

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.BuildNumber
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists

object CodeWithMeClientDownloader {
  private fun home(build: BuildNumber): Path =
    Path.of(System.getProperty("thin.client.cache", System.getProperty("java.io.tmpdir")), "thin-client-${build.asStringWithoutProductCode()}")

  fun isClientDownloaded(build: BuildNumber): Boolean = home(build).resolve("client.txt").exists()

  fun extractedClientData(build: BuildNumber): FrontendInstallation? =
    home(build).takeIf { isClientDownloaded(build) }?.let(::FrontendInstallation)

  fun downloadFrontend(build: BuildNumber, progress: ProgressIndicator): FrontendInstallation? {
    progress.setText("Downloading thin client ${build.asStringWithoutProductCode()}")
    for (step in 1..4) {
      if (progress.isCanceled) return null
      Thread.sleep(50)
      progress.setFraction(step / 4.0)
    }
    Files.createDirectories(home(build))
    Files.writeString(home(build).resolve("client.txt"), build.toString())
    return extractedClientData(build)
  }
}
