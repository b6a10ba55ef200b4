// Stands in for the IDE's action toolbar: the sizes of its buttons.
package com.intellij.openapi.actionSystem

import java.awt.Dimension

interface ActionToolbar {
  companion object {
    @JvmField val NAVBAR_MINIMUM_BUTTON_SIZE = Dimension(20, 20)
  }
}
