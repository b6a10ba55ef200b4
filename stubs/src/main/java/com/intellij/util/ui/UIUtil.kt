// Stand-in for the IDE's UI helpers (com.intellij.util.ui.UIUtil).
package com.intellij.util.ui

import java.awt.Color
import javax.swing.Icon
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

  @JvmStatic
  fun getContextHelpForeground(): Color = Color(0x6C707E)

  @JvmStatic
  fun getLabelForeground(): Color = UIManager.getColor("Label.foreground") ?: Color.BLACK

  @JvmStatic
  fun getErrorForeground(): Color = Color(0xDB3B4B)
}
