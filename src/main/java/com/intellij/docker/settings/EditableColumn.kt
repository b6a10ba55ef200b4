package com.intellij.docker.settings

import com.intellij.remoteServer.util.Column

/** A column whose cells are edited in place: the text typed is handed to [write] with the row's item. */
class EditableColumn<T>(name: String, private val read: (T) -> Any?, private val write: (T, String) -> Unit) : Column<T>(name) {
  override fun getColumnValue(item: T): Any? = read(item)

  override fun isCellEditable(item: T): Boolean = true

  /**
   * A null from the cell editor reaches write as an empty string, so writers never see null.
   */
  override fun setColumnValue(item: T, value: Any?) = write(item, value?.toString().orEmpty())
}
