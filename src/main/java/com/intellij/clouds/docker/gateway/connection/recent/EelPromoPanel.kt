package com.intellij.clouds.docker.gateway.connection.recent

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

/** Tells the IDE's user that a devcontainer project can be opened in the IDE itself, without a separate backend. */
class EelPromoPanel : JPanel(BorderLayout()) {
  init {
    border = BorderFactory.createEmptyBorder(8, 12, 8, 12)
    // The text is wrapped in html so the label wraps long lines and renders any markup in the
    // message.
    add(JLabel("<html>${DockerGatewayBundle.message("EelPromoPanel.text")}</html>"), BorderLayout.CENTER)
  }
}
