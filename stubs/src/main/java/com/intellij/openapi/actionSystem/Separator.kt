// Stands in for the IDE's separator between the actions of a group.
package com.intellij.openapi.actionSystem

class Separator private constructor() : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    private val INSTANCE = Separator()

    @JvmStatic
    fun create(): Separator = INSTANCE
  }
}
