// Stand-in for the IDE's message dialog builder (com.intellij.openapi.ui.MessageDialogBuilder): a yes/no question
// shown through MessagesService, with a "do not ask again" checkbox when an option is given.
package com.intellij.openapi.ui

import com.intellij.openapi.ui.messages.MessagesService
import java.awt.Component
import javax.swing.JCheckBox

class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  private var yesText = "Yes"
  private var noText = "No"
  private var doNotAskOption: DoNotAskOption? = null

  /**
   * Sets no warning icon, unlike the IDE.
   */
  fun asWarning(): MessageDialogBuilder = this

  fun doNotAsk(option: DoNotAskOption?): MessageDialogBuilder = apply { doNotAskOption = option }

  fun yesText(text: String): MessageDialogBuilder = apply { yesText = text }

  fun noText(text: String): MessageDialogBuilder = apply { noText = text }

  /** Whether the user answers yes (the first button). */
  fun ask(parent: Component?): Boolean {
    val checkBox = doNotAskOption?.let { JCheckBox(it.doNotAskMessage) }
    val exitCode = MessagesService.getInstance().showMessageDialog(null, parent, message, title, arrayOf(yesText, noText), icon = null,
                                                                   doNotAskOption = checkBox)
    doNotAskOption?.rememberChoice(checkBox?.isSelected == true, exitCode)
    return exitCode == 0
  }

  /**
   * No window is looked up; the dialog gets no parent.
   */
  fun guessWindowAndAsk(): Boolean = ask(null)

  companion object {
    @JvmStatic
    fun yesNo(title: String, message: String): MessageDialogBuilder = MessageDialogBuilder(title, message)
  }
}
