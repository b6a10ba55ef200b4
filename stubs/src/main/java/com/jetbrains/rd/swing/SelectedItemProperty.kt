// Stand-in for the rd framework's Swing bindings (com.jetbrains.rd.swing.selectedItemProperty): a combo box's selected
// item as a property that follows the user's choice.
package com.jetbrains.rd.swing

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import javax.swing.JComboBox

@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<T>.selectedItemProperty(): IPropertyView<T?> =
  Property(selectedItem as T?).also { property -> addItemListener { property.value = selectedItem as T? } }
