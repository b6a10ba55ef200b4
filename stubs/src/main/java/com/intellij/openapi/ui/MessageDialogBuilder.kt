// Stand-in for the IDE's builder of yes/no questions (com.intellij.openapi.ui.MessageDialogBuilder), asked through
// the message dialogs' stand-in.
package com.intellij.openapi.ui

import com.intellij.openapi.ui.messages.MessagesService
import java.awt.Component

class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  /** Whether the user answers yes. */
  fun ask(parent: Component?): Boolean =
    MessagesService.getInstance().showMessageDialog(null, parent, message, title, arrayOf("Yes", "No"), icon = null, doNotAskOption = null) == 0

  companion object {
    @JvmStatic
    fun yesNo(title: String, message: String): MessageDialogBuilder = MessageDialogBuilder(title, message)
  }
}
