package com.intellij.clouds.docker.gateway.utils

import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.openapi.components.service
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.IdeWithStatus
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The IDE builds offered as a devcontainer's backend: the releases list (a JSON array of `platformPrefix`, `version`,
 * `build`) at the address the system property `devcontainers.backends.releases` names, else the one shipped here;
 * releases of products the launcher does not show are left out.
 */
class BackendsProvider {
  @Serializable
  private class Release(val platformPrefix: String, val version: String, val build: String)

  suspend fun getAvailableIdes(hostAccessor: HighLevelHostAccessor): List<IdeWithStatus> = withContext(Dispatchers.IO) {
    /**
     * The property must hold an absolute URI, or toURL throws. The bundled resource must be on the
     * classpath, or !! throws.
     */
    val address = System.getProperty("devcontainers.backends.releases")?.let { URI(it).toURL() }
                  ?: BackendsProvider::class.java.getResource("/devcontainers/backend-releases.json")!!
    /**
     * ignoreUnknownKeys lets the releases carry fields that Release does not declare.
     */
    val releases = json.decodeFromString<List<Release>>(address.readText())
    /**
     * A release is matched to the first product shown in the launcher with its platformPrefix.
     * Unmatched releases are dropped. Every result is marked DOWNLOAD.
     */
    releases.mapNotNull { release ->
      IntelliJPlatformProduct.entries.firstOrNull { it.showInGateway && it.platformPrefix == release.platformPrefix }
        ?.let { IdeWithStatus(it, release.version, release.build, IdeWithStatus.Status.DOWNLOAD) }
    }
  }

  companion object {
    private val json = Json { ignoreUnknownKeys = true }

    fun getInstance(): BackendsProvider = service()
  }
}

/** The product of [products] that the devcontainer's customizations name as its backend, if any. */
fun computeBackend(products: List<IntelliJPlatformProduct>, customizations: DevcontainerIdeConfig?): IntelliJPlatformProduct? {
  // A null config, a null jetbrains section or a null prefix all give null.
  val prefix = customizations?.jetbrains?.platformPrefix() ?: return null
  return products.firstOrNull { it.platformPrefix == prefix }
}
