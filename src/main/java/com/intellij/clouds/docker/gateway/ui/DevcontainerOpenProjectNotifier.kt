/*
 * Chooses the Gateway product whose platform prefix matches the prefix in the devcontainer.json
 * customizations, falling back to the running IDE's prefix.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DevcontainersAdvancedSettings
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import java.nio.file.Files
import java.nio.file.Path
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val showNotificationProperty = "devcontainer.show.open.project.notification"

private suspend fun findBackend(modelFile: Path): IntelliJPlatformProduct? {
  // Returns null unless always using the latest backend is enabled and native opening of
  // devcontainer projects is off.
  if (!DevcontainersAdvancedSettings.alwaysUseLatestBackend ||
      AdvancedSettings.getBoolean("open.devcontainer.projects.natively")) return null

  // platform prefix from the devcontainer.json customizations, or the current IDE's one
  val prefix = withContext(Dispatchers.IO) {
    // A read or parse failure of any kind becomes null, so the running IDE's prefix is used.
    val jsonModel = try {
      DevcontainerJsonModel.fromString(Files.readString(modelFile, Charsets.UTF_8))
    }
    catch (e: Exception) {
      null
    }
    jsonModel?.customizations?.jetbrains?.platformPrefix()
    ?: PlatformUtils.getPlatformPrefix()
  }

  // Takes the first product that is shown in Gateway and has the same prefix; the result is null
  // if none matches.
  return IntelliJPlatformProduct.entries
           .firstOrNull { product -> product.showInGateway && product.platformPrefix == prefix }
}
