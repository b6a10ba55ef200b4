// Stand-in for the IDE's combo box model (com.intellij.ui.CollectionComboBoxModel): a list model with a selection.
package com.intellij.ui

import javax.swing.ComboBoxModel

open class CollectionComboBoxModel<T>() : CollectionListModel<T>(), ComboBoxModel<T> {
  var selected: Any? = null
    private set

  /** A model of [items] with the first one selected. */
  constructor(items: List<T>) : this() {
    add(items)
    selected = items.firstOrNull()
  }

  override fun setSelectedItem(anItem: Any?) {
    selected = anItem
    fireContentsChanged(this, -1, -1)
  }

  override fun getSelectedItem(): Any? = selected
}
