// Stands in for the IDE's action: its template presentation, update and perform.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
  constructor(icon: Icon?) : this(null, null, icon)

  val templatePresentation: Presentation = Presentation().also {
    it.text = text
    it.description = description
    it.icon = icon
  }

  val templateText: String? get() = templatePresentation.text

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun toString(): String = templateText ?: javaClass.simpleName
}
