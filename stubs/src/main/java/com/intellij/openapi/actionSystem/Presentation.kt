// Stands in for the IDE's action presentation: text, description, icon, visible and enabled.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

class Presentation {
  var text: String? = null
  var description: String? = null
  var icon: Icon? = null
  var isVisible: Boolean = true
  var isEnabled: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }

  fun clone(): Presentation = Presentation().also {
    it.text = text
    it.description = description
    it.icon = icon
    it.isVisible = isVisible
    it.isEnabled = isEnabled
  }
}
