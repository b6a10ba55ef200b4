// Stand-in for the IDE's message dialog helpers (com.intellij.openapi.ui.Messages), shown through MessagesService.
package com.intellij.openapi.ui

import javax.swing.Icon

import com.intellij.openapi.ui.messages.MessagesService

object Messages {
  /** A dialog asking for one line of text; [inputString] is what the user confirmed, or null when cancelled. */
  class InputDialog(private val title: String, private val message: String, private val icon: Icon?,
                    private val initialValue: String?, private val validator: InputValidator?) {
    var inputString: String? = null
      private set

    fun show() {
      val typed = MessagesService.getInstance().showInputDialog(message, title, icon, initialValue)
      // Input the validator rejects reads as cancelled; the IDE keeps the dialog open instead.
      inputString = typed?.takeIf { validator == null || validator.checkInput(it) && validator.canClose(it) }
    }
  }

  @JvmStatic
  fun showErrorDialog(message: String?, title: String) {
    MessagesService.getInstance().showMessageDialog(null, null, message.orEmpty(), title, arrayOf("OK"), icon = null, doNotAskOption = null)
  }
}
