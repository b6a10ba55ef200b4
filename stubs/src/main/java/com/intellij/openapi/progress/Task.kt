// Stand-in for the IDE's Task (com.intellij.openapi.progress): a task run in the background with a title, or a modal
// one that holds its caller until it ends.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import javax.swing.JComponent

abstract class Task {
  abstract class Backgroundable(val project: Project?, val title: String) : Task() {
    abstract fun run(indicator: ProgressIndicator)
  }

  abstract class Modal(val project: Project?, val parentComponent: JComponent?, val title: String, val canBeCancelled: Boolean) : Task() {
    abstract fun run(indicator: ProgressIndicator)

    /** Runs the task to its end on the calling thread, as the modal progress dialog holds its caller. */
    fun queue() {
      println("[progress] $title")
      // canBeCancelled is ignored, and nothing here cancels this indicator.
      run(ProgressIndicator())
    }
  }
}
