// Stand-in for the IDE's list (com.intellij.ui.components.JBList): a Swing list that can show that it is busy.
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList
import javax.swing.ListModel

open class JBList<T>(model: ListModel<T>) : JList<T>(model) {
  constructor(items: Collection<T>) : this(DefaultListModel<T>().apply { addAll(items) })

  var isPaintBusy: Boolean = false
    private set

  /**
   * Only repaints; no busy icon is drawn, unlike the IDE's list.
   */
  fun setPaintBusy(busy: Boolean) {
    isPaintBusy = busy
    repaint()
  }
}
