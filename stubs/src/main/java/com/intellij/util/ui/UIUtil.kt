// Stand-in for the IDE's UI helpers (com.intellij.util.ui.UIUtil).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun setBackgroundRecursively(component: Component, background: Color) {
    component.background = background
    (component as? Container)?.components?.forEach { setBackgroundRecursively(it, background) }
  }

  @JvmStatic
  fun setOpaqueRecursively(component: Component, isOpaque: Boolean) {
    (component as? JComponent)?.isOpaque = isOpaque
    (component as? Container)?.components?.forEach { setOpaqueRecursively(it, isOpaque) }
  }

  /**
   * This stub returns a fixed color here and for the error foreground below, whereas the IDE's
   * versions follow the current theme.
   */
  @JvmStatic
  fun getContextHelpForeground(): Color = Color(0x818594)

  @JvmStatic
  fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

  @JvmStatic
  fun getLabelForeground(): Color = UIManager.getColor("Label.foreground") ?: Color.BLACK

  @JvmStatic
  fun getErrorForeground(): Color = Color(0xDB3B4B)

  @JvmStatic
  fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")
}
