/*
 * Wraps one Swing component in an empty border and hides itself while it holds no content. The
 * visibility last asked for through setVisible is remembered so that setContent can restore it.
 */
package com.intellij.spaceport.ui.panel

import com.intellij.spaceport.ui.debugName
import com.intellij.ui.components.panels.Wrapper
import com.intellij.util.ui.JBUI

import javax.swing.JComponent

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class SpaceComponentWrapper(val component: JComponent? = null, debugName: String? = null) : Wrapper() {

  private var visibilityState: Boolean = true

  init {
    border = JBUI.Borders.empty()
    component?.let(::setContent)
    debugName?.let { debugName(this, it) }
  }

  override fun setContent(wrapped: JComponent?) {
    if (wrapped != null) {
      super.setContent(wrapped)
      // Restores the last requested visibility, which setting null content hid without changing
      // visibilityState.
      super.setVisible(visibilityState)
    }
    else {
      removeAll()
      revalidate()
      super.setVisible(false)
    }
    repaint()
  }

  override fun isVisible(): Boolean {
    // An empty wrapper always reports itself invisible.
    return super.isVisible() && !isNull()
  }

  override fun setVisible(aFlag: Boolean) {
    super.setVisible(aFlag)
    visibilityState = aFlag
  }

  @Deprecated(message = "Such method requires validation/revalidation repainting and so on", ReplaceWith("setContent(null)"))
  public override fun removeAll() {
    super.removeAll()
  }
}
