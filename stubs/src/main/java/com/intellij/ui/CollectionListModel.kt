// Stand-in for the IDE's list model (com.intellij.ui.CollectionListModel): a list model on a mutable list.
package com.intellij.ui

import javax.swing.AbstractListModel

open class CollectionListModel<T> : AbstractListModel<T>() {
  private val items = ArrayList<T?>()

  override fun getSize(): Int = items.size

  @Suppress("UNCHECKED_CAST")
  override fun getElementAt(index: Int): T = items[index] as T

  fun add(item: T?) {
    items.add(item)
    fireIntervalAdded(this, items.size - 1, items.size - 1)
  }

  fun add(newItems: List<T>) {
    if (newItems.isEmpty()) return
    items.addAll(newItems)
    fireIntervalAdded(this, items.size - newItems.size, items.size - 1)
  }

  fun addAll(index: Int, newItems: List<T>) {
    if (newItems.isEmpty()) return
    items.addAll(index, newItems)
    fireIntervalAdded(this, index, index + newItems.size - 1)
  }

  fun contains(item: T?): Boolean = items.contains(item)

  fun removeAll() {
    val size = items.size
    items.clear()
    if (size > 0) fireIntervalRemoved(this, 0, size - 1)
  }

  val isEmpty: Boolean get() = items.isEmpty()

  /**
   * This is the backing list itself, unlike the platform's getItems, which returns an unmodifiable
   * view of it.
   */
  val items_: List<T?> get() = items
}
