// Stand-in for the UI DSL's entry point (com.intellij.ui.dsl.builder.panel): builds a DialogPanel of rows.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel, dialogPanel).init()
  return dialogPanel
}
