// Stand-in for the IDE's JBLabel (com.intellij.ui.components.JBLabel): a Swing label.
package com.intellij.ui.components

import javax.swing.JLabel
import javax.swing.SwingConstants

open class JBLabel @JvmOverloads constructor(text: String = "", horizontalAlignment: Int = SwingConstants.LEADING) :
  JLabel(text, horizontalAlignment)
