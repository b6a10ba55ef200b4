// Stand-in for the IDE's PopupChooserBuilder (com.intellij.openapi.ui.popup): a popup holding a list to choose from,
// with a filter field that hides the rows whose name does not contain the typed text; Enter or a click chooses.
package com.intellij.openapi.ui.popup

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class PopupChooserBuilder<T>(private val list: JList<T>) {
  private var chosen: (T) -> Unit = {}
  private var namer: (T) -> String = { it.toString() }
  private var minSize: Dimension? = null
  private var autoSelect = false

  fun setVisibleRowCount(count: Int) = apply { list.visibleRowCount = count }
  fun setSelectionMode(mode: Int) = apply { list.selectionMode = mode }
  fun setAutoSelectIfEmpty(autoSelect: Boolean) = apply { this.autoSelect = autoSelect }
  fun setRenderer(renderer: ListCellRenderer<in T>) = apply { list.cellRenderer = renderer }
  fun setItemChosenCallback(callback: (T) -> Unit) = apply { chosen = callback }
  fun setAutoPackHeightOnFiltering(autoPack: Boolean) = this
  fun setNamerForFiltering(namer: (T) -> String) = apply { this.namer = namer }
  fun setMinSize(size: Dimension) = apply { minSize = size }

  fun createPopup(): JBPopup = object : JBPopup {
    private val menu = JPopupMenu()
    private val filter = JTextField()
    private val all = mutableListOf<T>()

    private fun choose() {
      list.selectedValue?.let { menu.isVisible = false; chosen(it) }
    }

    private fun refilter() {
      val model = list.model
      if (all.isEmpty()) for (i in 0 until model.size) all += model.getElementAt(i)
      val shown = all.filter { namer(it).contains(filter.text, ignoreCase = true) }
      list.setListData(java.util.Vector(shown))
      if (autoSelect && shown.isNotEmpty()) list.selectedIndex = 0
    }

    override fun showUnderneathOf(component: Component) {
      filter.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = refilter()
        override fun removeUpdate(e: DocumentEvent) = refilter()
        override fun changedUpdate(e: DocumentEvent) = refilter()
      })
      filter.addKeyListener(object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) { if (e.keyCode == KeyEvent.VK_ENTER) choose() }
      })
      list.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) = choose()
      })
      refilter()
      menu.add(JPanel(BorderLayout()).apply {
        add(filter, BorderLayout.NORTH)
        add(JScrollPane(list), BorderLayout.CENTER)
        minSize?.let { minimumSize = it; preferredSize = Dimension(maxOf(it.width, preferredSize.width), preferredSize.height) }
      })
      menu.show(component, 0, component.height)
      filter.requestFocusInWindow()
    }

    override fun dispose() {
      menu.isVisible = false
    }
  }
}
