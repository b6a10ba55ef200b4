// Stand-in for the IDE's UI helpers (com.intellij.util.ui.UIUtil).
package com.intellij.util.ui

import javax.swing.Icon
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

  @JvmStatic
  fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")
}
