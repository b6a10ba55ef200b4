// Stand-in for the IDE's common message bundle (com.intellij.CommonBundle): the button texts this project reads.
package com.intellij

object CommonBundle {
  @JvmStatic
  fun getCancelButtonText(): String = "Cancel"
}
