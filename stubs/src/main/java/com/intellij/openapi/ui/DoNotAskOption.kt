// Stand-in for the IDE's "do not ask again" option of a message dialog (com.intellij.openapi.ui.DoNotAskOption).
package com.intellij.openapi.ui

interface DoNotAskOption {
  val doNotAskMessage: String

  /** Called once the dialog closes, with the checkbox's state and the button chosen. */
  fun rememberChoice(isSelected: Boolean, exitCode: Int)

  abstract class Adapter : DoNotAskOption {
    override val doNotAskMessage: String get() = "Do not ask again"
  }
}
