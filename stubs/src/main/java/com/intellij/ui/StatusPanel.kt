// Stand-in for the IDE's StatusPanel (com.intellij.ui): a line that shows a running action and how it ended.
package com.intellij.ui

import javax.swing.JLabel
import javax.swing.JPanel

class StatusPanel : JPanel() {
  private val label = JLabel().also { add(it) }

  inner class Action internal constructor() {
    fun done() { label.text = "" }
    fun failed(message: String?) { label.text = message.orEmpty() }
  }

  fun progress(text: String, cancellable: Boolean): Action = Action().also { label.text = text }
}
