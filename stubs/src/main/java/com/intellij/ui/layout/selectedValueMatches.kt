// Stand-in for the UI DSL's combo box predicate (com.intellij.ui.layout.selectedValueMatches).
package com.intellij.ui.layout

import javax.swing.JComboBox

/** Holds while the combo box's selected item matches [predicate]; checked again at each selection. */
fun <T> JComboBox<T>.selectedValueMatches(predicate: (T?) -> Boolean): ComponentPredicate = object : ComponentPredicate() {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Boolean = predicate(selectedItem as T?)

  override fun addListener(listener: (Boolean) -> Unit) = addActionListener { listener(invoke()) }
}
