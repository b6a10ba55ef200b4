// Stand-in for the IDE's SearchTextField (com.intellij.ui.SearchTextField): a text field in a panel, with the
// field's document listeners.
package com.intellij.ui

import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.event.DocumentListener

/**
 * historyEnabled is ignored; there is no search history, unlike the IDE's field.
 */
open class SearchTextField(@Suppress("UNUSED_PARAMETER") historyEnabled: Boolean = true) : JPanel(BorderLayout()) {
  val textEditor: JBTextField = JBTextField()

  init {
    isOpaque = false
    add(textEditor, BorderLayout.CENTER)
  }

  var text: String
    get() = textEditor.text
    set(value) { textEditor.text = value }

  fun addDocumentListener(listener: DocumentListener) = textEditor.document.addDocumentListener(listener)
}
