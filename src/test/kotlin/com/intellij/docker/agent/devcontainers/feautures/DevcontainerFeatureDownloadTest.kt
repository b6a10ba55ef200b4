/*
 * Checks that downloading a devcontainer feature fails with IllegalStateException and a message
 * naming the cause: a registry reference with no manifest, and a tarball URL that answers 404.
 * Both are served by a local HTTPS server over a temp dir, and registerHostServices is called
 * before the server starts.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.registry.model.registerHostServices
import com.intellij.docker.agent.registry.model.serverSslContext
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import standin.features.FeatureServerStandIn

class DevcontainerFeatureDownloadTest {
  private val proxy = DevcontainerDataExchangeProxy.RemoteProxy(DevcontainerDataExchangeProxy.LoggingPrinter())

  /**
   * Expects the download to fail and returns the exception so its message can be compared.
   */
  private fun download(dir: Path, id: String) =
    assertThrows<IllegalStateException> { runBlocking { DevcontainerResourceDownloader.create(dir, DevcontainerResource.fromId(id), proxy).downloadAndExtract() } }

  @Test
  fun `a reference the registry does not hold and a tarball URL that answers 404 are reported`(@TempDir dir: Path) {
    registerHostServices()
    FeatureServerStandIn(serverSslContext, dir).use { server ->
      val address = "127.0.0.1:${server.port}"
      assertEquals("Cannot get the manifest of feature absent", download(dir, "$address/demo/features/absent:1").message)
      val url = "https://$address/devcontainer-feature-absent.tgz"
      assertEquals("Download from $url failed with Response code: 404 from url: $url", download(dir, url).message)
    }
  }
}
