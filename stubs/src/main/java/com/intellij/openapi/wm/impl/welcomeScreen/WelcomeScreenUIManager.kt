// Stand-in for the IDE's welcome screen colors (com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager).
package com.intellij.openapi.wm.impl.welcomeScreen

import java.awt.Color
import javax.swing.UIManager

object WelcomeScreenUIManager {
  @JvmStatic
  fun getMainAssociatedComponentBackground(): Color = UIManager.getColor("Panel.background") ?: Color.WHITE
}
