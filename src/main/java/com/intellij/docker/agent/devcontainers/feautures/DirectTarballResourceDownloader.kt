/*
 * Fetches a devcontainer feature as a gzipped tarball over HTTP through the proxy, saves it as a
 * .tgz under the working directory and extracts it there, returning the extracted feature
 * directory.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path

internal class DirectTarballResourceDownloader(
  resource: DevcontainerResource,
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy,
) : DevcontainerResourceDownloader(resource, workingDir, proxy) {
  override suspend fun downloadAndExtract(): Path? {
    // The tarball URL is built from the resource's namespace (host) and feature id
    val artifactoryUrl = "https://${resource.ref.namespace}/devcontainer-feature-${resource.ref.id}.tgz"
    val result = runCatching {
      proxy.httpGetBin(artifactoryUrl,
                       mapOf("user-agent" to "devcontainer", "Accept" to "application/x-gzip"))
    }
    // An exception from the request is rethrown as IllegalStateException naming the URL and the
    // resolved message.
    if (result.isFailure) {
      result.exceptionOrNull()?.let { tr ->
        throw IllegalStateException("Download from $artifactoryUrl failed with ${resolveMessage(tr)}")
      }
      return null
    }
    // A null body yields null without writing any file.
    return result.getOrNull()?.let { tgz ->
      val downloadTo = saveToTempFile(workingDir, tgz, resource, ".tgz")

      val featureDir = extractResource(workingDir, resource, downloadTo, proxy)
      featureDir
    }
  }
}
