// Stand-in for the IDE's ContextHelpLabel (com.intellij.ui): a question mark whose tooltip is the help text.
package com.intellij.ui

import javax.swing.JLabel

class ContextHelpLabel private constructor(description: String) : JLabel("?") {
  init {
    toolTipText = description
  }

  companion object {
    @JvmStatic
    fun create(description: String): ContextHelpLabel = ContextHelpLabel(description)
  }
}
