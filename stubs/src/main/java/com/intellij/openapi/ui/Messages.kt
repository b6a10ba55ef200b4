// Stand-in for the IDE's message dialog helpers (com.intellij.openapi.ui.Messages), shown through MessagesService.
package com.intellij.openapi.ui

import com.intellij.openapi.ui.messages.MessagesService

object Messages {
  @JvmStatic
  fun showErrorDialog(message: String?, title: String) {
    MessagesService.getInstance().showMessageDialog(null, null, message.orEmpty(), title, arrayOf("OK"), icon = null, doNotAskOption = null)
  }
}
