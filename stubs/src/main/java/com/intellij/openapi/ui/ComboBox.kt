// Stand-in for the IDE's ComboBox (com.intellij.openapi.ui.ComboBox): a Swing combo box.
package com.intellij.openapi.ui

import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

open class ComboBox<E> @JvmOverloads constructor(model: ComboBoxModel<E> = DefaultComboBoxModel()) : JComboBox<E>(model) {
  constructor(items: Array<E>) : this(DefaultComboBoxModel(items))
}
