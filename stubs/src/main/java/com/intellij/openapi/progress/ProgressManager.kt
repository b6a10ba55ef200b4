// Stand-in for the IDE's ProgressManager (com.intellij.openapi.progress): the progress of the task running in this
// thread (none here: the stand-in application runs no progress tasks).
package com.intellij.openapi.progress

class ProgressManager private constructor() {
  val progressIndicator: ProgressIndicator? get() = null

  companion object {
    private val instance = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = instance
  }
}
