// Stand-in for the IDE's StatusText (com.intellij.util.ui.StatusText): the grey hint an empty component shows.
package com.intellij.util.ui

class StatusText(private val onChange: () -> Unit) {
  var text: String = ""
    set(value) { field = value; onChange() }
}
