// Stand-in for the IDE's DropDownLink (com.intellij.ui.components): a link with a triangle that opens the popup
// [popupBuilder] makes, below itself.
package com.intellij.ui.components

import com.intellij.openapi.ui.popup.JBPopup

class DropDownLink(text: String, popupBuilder: (DropDownLink) -> JBPopup) : ActionLink("$text \u25BE") {
  init {
    addActionListener { popupBuilder(this).showUnderneathOf(this) }
  }
}
