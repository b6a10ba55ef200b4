// Stand-in for the IDE's bindEmptyText (com.intellij.openapi.observable.util): a text field's hint follows a property.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.ui.components.JBTextField

fun <T : JBTextField> T.bindEmptyText(property: AtomicProperty<String>): T = apply {
  emptyText.text = property.get()
  property.afterChange { emptyText.text = it }
}
