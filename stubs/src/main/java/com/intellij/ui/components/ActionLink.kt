// Stand-in for the IDE's ActionLink (com.intellij.ui.components.ActionLink): a button drawn as a blue link that runs
// its action when clicked.
package com.intellij.ui.components

import java.awt.Color
import java.awt.event.ActionEvent
import javax.swing.JButton

class ActionLink(text: String, action: (ActionEvent) -> Unit) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    foreground = Color(0x2470b3)
    addActionListener { action(it) }
  }
}
