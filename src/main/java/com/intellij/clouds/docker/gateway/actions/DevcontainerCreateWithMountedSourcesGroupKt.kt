/*
 * Holds helpers for the mounted-sources creation actions. mapToAction turns a list of IDE products
 * into one creation action per product for a single Docker server.
 * shouldInformUserAboutPerformanceDegradation decides whether a warning about mounted-source
 * performance applies. informUserAboutPerformanceDegradation shows that warning with a
 * don't-ask-again checkbox, which it persists under a shared key.
 */
@file:JvmName("DevcontainerCreateWithMountedSourcesGroupKt")

package com.intellij.clouds.docker.gateway.actions

import com.intellij.CommonBundle
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.ui.DoNotAskOption
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServer
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import java.nio.file.Path

/**
 * Each action takes the product's icon and IDE name for its label, while modelFile and postInvoke
 * are shared by all of them.
 */
internal fun mapToAction(availableIdes: Iterable<IntelliJPlatformProduct>,
                 onlyDockerServer: RemoteServer<DockerCloudConfiguration>,
                 modelFile: Path?,
                 postInvoke: (() -> Unit)?) =
  availableIdes.map { product ->
    DevcontainerCreateWithMountedSources(onlyDockerServer, product, modelFile, postInvoke) { event ->
      event.icon = product.icon
      event.text = product.ideName
    }
  }

/**
 * Application-wide flag; the checkbox writes it and shouldInformUserAboutPerformanceDegradation
 * reads it.
 */
private const val DO_NOT_INFORM_USER_ABOUT_PERFORMANCE_DEGRADATION_KEY: String = "Do.Not.Show.Devcontainers.Mount.Sources.Warning"

/**
 * True only when projects are not opened natively, the OS is Windows or macOS, and the flag is
 * unset; on Linux it is always false.
 */
internal fun shouldInformUserAboutPerformanceDegradation(): Boolean =
  !AdvancedSettings.getBoolean("open.devcontainer.projects.natively")
  && (SystemInfo.isWindows || SystemInfo.isMac)
  && !PropertiesComponent.getInstance().getBoolean(DO_NOT_INFORM_USER_ABOUT_PERFORMANCE_DEGRADATION_KEY)

internal fun informUserAboutPerformanceDegradation(): Boolean {
  val doNotAskOption = object : DoNotAskOption.Adapter() {
    // exitCode is ignored, so the stored flag follows only the checkbox state.
    override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
      PropertiesComponent.getInstance().setValue(DO_NOT_INFORM_USER_ABOUT_PERFORMANCE_DEGRADATION_KEY, isSelected)
    }
  }

  // Returns true only when the confirm button is chosen; Cancel gives false.
  return MessageDialogBuilder.yesNo(DockerGatewayBundle.message("action.Dev.Container.Create.text"),
                                    DockerGatewayBundle.message("DockerDevcontainersRunLineMarkerContributor.performance.degradation.warning"))
    .asWarning()
    .doNotAsk(doNotAskOption)
    .yesText(DockerGatewayBundle.message("DockerDevcontainersRunLineMarkerContributor.performance.degradation.ok"))
    .noText(CommonBundle.getCancelButtonText())
    .guessWindowAndAsk()
}
