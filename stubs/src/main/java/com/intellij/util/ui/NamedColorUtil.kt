// Stand-in for the IDE's NamedColorUtil (com.intellij.util.ui).
package com.intellij.util.ui

import java.awt.Color

object NamedColorUtil {
  @JvmStatic
  fun getInactiveTextColor(): Color = Color.GRAY
}
