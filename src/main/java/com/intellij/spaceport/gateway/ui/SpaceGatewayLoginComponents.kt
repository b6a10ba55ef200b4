package com.intellij.spaceport.gateway.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Color
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * The pieces of the sign-in page: the server form, the connecting line, the error text.
 */
object SpaceGatewayLoginComponents {
  fun separator(): JComponent = JSeparator()

  /** "Connecting to the server" with a cancel button. */
  fun buildConnectingPanel(ctx: AbstractSpaceGatewayContext, server: String, cancel: () -> Unit): JComponent =
    JPanel(FlowLayout(FlowLayout.LEFT, 8, 0)).apply {
      // Transparent, so whatever is behind the panel shows through.
      isOpaque = false
      add(JLabel(ctx.bundle().message("login.page.connecting", server), ctx.icon16(), JLabel.LEFT))
      add(JButton(ctx.bundle().message("login.page.cancel.button")).apply { addActionListener { cancel() } })
    }

  fun errorText(error: String): JComponent = BorderLayoutPanel().apply {
    isOpaque = false
    // The color is fixed and does not follow the theme.
    addToCenter(JLabel("<html>$error</html>").apply { foreground = Color(0xC7222D) })
  }

  /**
   * Rows of [loginPanel]: the server address field and the button that hands the address to [loginHandler]; the
   * button is enabled while the address is not blank, for as long as [lifetime] is not disposed.
   */
  fun loginPanel(loginPanel: Panel, bundle: SpaceportGatewayBundle, serverUrl: String, showMessage: Boolean,
                 loginHandler: (String) -> Unit, lifetime: Disposable) {
    with(loginPanel) {
      if (showMessage) {
        row { text(bundle.message("login.page.message")) }
      }
      // These are assigned inside their row builders but read later, by the button action and the
      // listener.
      lateinit var field: JTextField
      lateinit var button: JButton
      row(bundle.message("login.page.server.url.label")) {
        field = textField().align(AlignX.FILL).applyToComponent { text = serverUrl; columns = 30 }.component
      }
      row {
        // The address is trimmed, so leading or trailing spaces never reach loginHandler.
        button = button(bundle.message("login.page.log.in.button")) { loginHandler(field.text.trim()) }.component
      }
      val validation = object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = validate()
        override fun removeUpdate(e: DocumentEvent) = validate()
        override fun changedUpdate(e: DocumentEvent) = validate()
        fun validate() {
          button.isEnabled = field.text.isNotBlank()
        }
      }
      // Runs once before listening, so the initial serverUrl sets the button state. An empty one
      // starts it disabled.
      validation.validate()
      field.document.addDocumentListener(validation)
      // Detached when lifetime is disposed, so the field stops updating the button after that.
      Disposer.register(lifetime, Disposable { field.document.removeDocumentListener(validation) })
    }
  }
}
