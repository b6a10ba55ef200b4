// Stand-in for the IDE's message dialogs (com.intellij.openapi.ui.messages.MessagesService): a modal option dialog;
// without a display it prints the message and answers with the first option. Every message shown is kept in [shown].
// An input dialog without a display takes the next text of [typed] (what the user types), else its initial value.
package com.intellij.openapi.ui.messages

import java.awt.GraphicsEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.JOptionPane

class MessagesService private constructor() {
  data class Message(val title: String, val message: String, val options: List<String>)

  val shown = CopyOnWriteArrayList<Message>()

  /**
   * focusedOptionIndex, alwaysUseIdeaUI and helpId are ignored here; the IDE's dialog uses them.
   */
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

  val typed = java.util.concurrent.ConcurrentLinkedQueue<String>()

  /** The text the user confirms in an input dialog, or null when cancelled. */
  fun showInputDialog(message: String, title: String, icon: Icon?, initialValue: String?): String? {
    shown += Message(title, message, listOf("OK", "Cancel"))
    if (GraphicsEnvironment.isHeadless()) {
      return (typed.poll() ?: initialValue).also { println("[input] $title: $message -> $it") }
    }
    return JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue) as String?
  }

  companion object {
    private val instance = MessagesService()

    @JvmStatic
    fun getInstance(): MessagesService = instance
  }
}
