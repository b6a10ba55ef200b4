// Stand-in for the IDE's popup window (the popup that JBPopupFactory and PopupChooserBuilder make): a Swing popup menu
// that holds [content]; closing it disposes it.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

open class ComponentPopup(content: JComponent?) : JBPopup {
  val menu = JPopupMenu()

  init {
    if (content != null) {
      menu.layout = BorderLayout()
      menu.add(content, BorderLayout.CENTER)
    }
    menu.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {}
      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) = Disposer.dispose(this@ComponentPopup)
      override fun popupMenuCanceled(e: PopupMenuEvent) {}
    })
  }

  override fun showUnderneathOf(component: Component) = menu.show(component, 0, component.height)

  override fun cancel() {
    menu.isVisible = false
  }

  /**
   * Disposing leaves the menu shown; the IDE's popup closes when disposed.
   */
  override fun dispose() {}
}
