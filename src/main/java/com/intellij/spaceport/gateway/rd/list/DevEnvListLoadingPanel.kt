package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBLoadingPanel
import java.awt.LayoutManager

/** The environment list's loading panel: it shows that it loads from the start, until the list is added. */
internal class DevEnvListLoadingPanel(
  @Suppress("UNUSED_PARAMETER") factory: SpaceGatewayRdManagingComponentFactory,
  layout: LayoutManager,
  parent: Disposable,
) : JBLoadingPanel(layout, parent) {
  init {
    // Transparent, so the surrounding background shows behind the loading indicator.
    isOpaque = false
    startLoading()
  }
}
