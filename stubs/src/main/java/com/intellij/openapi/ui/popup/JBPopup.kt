// Stand-in for the IDE's popup (com.intellij.openapi.ui.popup.JBPopup): a popup window, disposed when it closes.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import java.awt.Component

interface JBPopup : Disposable {
  /** Shows the popup below [component]. */
  fun showUnderneathOf(component: Component)

  /** Closes the popup. */
  fun cancel()
}
