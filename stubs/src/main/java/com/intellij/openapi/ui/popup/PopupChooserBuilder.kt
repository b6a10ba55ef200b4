// Stand-in for the IDE's PopupChooserBuilder (com.intellij.openapi.ui.popup.PopupChooserBuilder): a popup with a list
// in a scroll pane; a click or Enter hands the chosen item to the callback and closes it.
package com.intellij.openapi.ui.popup

import java.awt.Dimension
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

/**
 * Unlike the IDE's chooser, this one has no speed search: the filtering namer and the auto-pack
 * flag are ignored, so typing in the popup never narrows the list.
 */
class PopupChooserBuilder<T>(private val list: JList<T>) {
  val scrollPane: JScrollPane = JScrollPane(list)
  private var callback: (T) -> Unit = {}
  private var autoSelectIfEmpty = false
  private var minSize: Dimension? = null

  fun setVisibleRowCount(count: Int) = apply { list.visibleRowCount = count }
  fun setSelectionMode(mode: Int) = apply { list.selectionMode = mode }
  fun setAutoSelectIfEmpty(autoSelect: Boolean) = apply { autoSelectIfEmpty = autoSelect }
  fun setRenderer(renderer: ListCellRenderer<in T>) = apply { list.cellRenderer = renderer }
  fun setItemChosenCallback(callback: (T) -> Unit) = apply { this.callback = callback }
  fun setAutoPackHeightOnFiltering(@Suppress("UNUSED_PARAMETER") autoPack: Boolean) = this
  fun setNamerForFiltering(@Suppress("UNUSED_PARAMETER") namer: (T) -> String) = this
  fun setMinSize(size: Dimension) = apply { minSize = size }

  fun createPopup(): JBPopup {
    minSize?.let { scrollPane.minimumSize = it; scrollPane.preferredSize = Dimension(maxOf(it.width, 1), 200) }
    val popup = ComponentPopup(scrollPane)
    fun choose() {
      if (list.selectedIndex < 0) return
      popup.cancel()
      callback(list.model.getElementAt(list.selectedIndex))
    }
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseReleased(e: MouseEvent) = choose()
    })
    list.addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) { if (e.keyCode == KeyEvent.VK_ENTER) choose() }
    })
    if (autoSelectIfEmpty) {
      list.model.addListDataListener(object : ListDataListener {
        override fun intervalAdded(e: ListDataEvent) { if (list.selectedIndex < 0) list.selectedIndex = 0 }
        override fun intervalRemoved(e: ListDataEvent) {}
        override fun contentsChanged(e: ListDataEvent) {}
      })
    }
    return popup
  }
}
