// Stand-in for the IDE's StatusText (com.intellij.util.ui.StatusText): the hint a component shows while empty.
package com.intellij.util.ui

import javax.swing.JComponent

open class StatusText(private val owner: JComponent? = null) {
  var text: String = ""
    set(value) { field = value; owner?.repaint() }
}
