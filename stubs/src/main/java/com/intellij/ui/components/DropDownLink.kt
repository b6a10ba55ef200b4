// Stand-in for the IDE's DropDownLink (com.intellij.ui.components.DropDownLink): a link with a triangle that opens
// the popup the builder makes below itself.
package com.intellij.ui.components

import com.intellij.openapi.ui.popup.JBPopup

open class DropDownLink<T>(item: T, popupBuilder: (DropDownLink<T>) -> JBPopup) : ActionLink("$item \u25BE") {
  init {
    addActionListener { popupBuilder(this).showUnderneathOf(this) }
  }
}
