/*
 * Exposes three dev-container flags kept in the IDE's advanced settings; each access reads
 * AdvancedSettings again, and only the notification flag can be written back.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.openapi.options.advanced.AdvancedSettings
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DevcontainersAdvancedSettings {
  val useFastClone: Boolean
    get() = runCatching {
      AdvancedSettings.getBoolean("dev.containers.fast.clone")
    }.getOrDefault(true)

  val alwaysUseLatestBackend: Boolean
    get() = AdvancedSettings.getBoolean("dev.containers.always.use.latest.backend")

  var showConnectionNotificationOnTimeout: Boolean
    get() = AdvancedSettings.getBoolean("dev.containers.show.connection.notification.on.timeout")
    set(value) {
      AdvancedSettings.setBoolean("dev.containers.show.connection.notification.on.timeout", value)
    }
}
