// Stand-in for the IDE's ConsoleView (com.intellij.execution.ui): a console that shows printed text.
package com.intellij.execution.ui

interface ConsoleView {
  fun print(text: String, contentType: ConsoleViewContentType)
}
