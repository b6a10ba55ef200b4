// Stand-in for the IDE's message dialogs (com.intellij.openapi.ui.messages.MessagesService): a modal option dialog;
// without a display it prints the message and answers with the first option. Every message shown is kept in [shown].
package com.intellij.openapi.ui.messages

import java.awt.GraphicsEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.JOptionPane

class MessagesService private constructor() {
  data class Message(val title: String, val message: String, val options: List<String>)

  val shown = CopyOnWriteArrayList<Message>()

  fun showMessageDialog(project: Any?, parentComponent: java.awt.Component? = null, message: String, title: String,
                        options: Array<String>, defaultOptionIndex: Int = 0, focusedOptionIndex: Int = -1, icon: Icon?,
                        doNotAskOption: Any?, alwaysUseIdeaUI: Boolean = false, helpId: String? = null): Int {
    shown += Message(title, message, options.toList())
    if (GraphicsEnvironment.isHeadless()) {
      println("[message] $title: $message ${options.toList()}")
      return defaultOptionIndex
    }
    val content: Any = if (doNotAskOption is java.awt.Component) arrayOf(message, doNotAskOption) else message
    return JOptionPane.showOptionDialog(parentComponent, content, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, icon,
                                        options, options.getOrNull(defaultOptionIndex))
  }

  companion object {
    private val instance = MessagesService()

    @JvmStatic
    fun getInstance(): MessagesService = instance
  }
}
