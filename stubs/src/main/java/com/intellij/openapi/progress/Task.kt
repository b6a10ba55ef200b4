// Stand-in for the IDE's Task (com.intellij.openapi.progress): a task run in the background with a title.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project

abstract class Task {
  abstract class Backgroundable(val project: Project?, val title: String) : Task() {
    abstract fun run(indicator: ProgressIndicator)
  }
}
