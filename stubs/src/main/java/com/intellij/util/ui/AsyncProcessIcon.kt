// Stand-in for the IDE's AsyncProcessIcon (com.intellij.util.ui): the busy indicator, a blank icon of its size.
package com.intellij.util.ui

import com.intellij.ui.AnimatedIcon
import javax.swing.JLabel

class AsyncProcessIcon private constructor(name: String) : JLabel(AnimatedIcon.Default.INSTANCE) {
  init {
    this.name = name
  }

  companion object {
    @JvmStatic
    fun createBig(name: String): AsyncProcessIcon = AsyncProcessIcon(name)
  }
}
