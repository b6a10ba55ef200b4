// Stand-in for the IDE's Separator (com.intellij.openapi.actionSystem): a line between actions of a group.
package com.intellij.openapi.actionSystem

class Separator private constructor() : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    @JvmStatic
    fun create(): Separator = Separator()
  }
}
