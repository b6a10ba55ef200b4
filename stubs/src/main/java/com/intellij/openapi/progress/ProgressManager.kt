// Stand-in for the IDE's ProgressManager (com.intellij.openapi.progress): the progress of the task running in this
// thread (none here), and background tasks started in threads of their own.
package com.intellij.openapi.progress

class ProgressManager private constructor() {
  val progressIndicator: ProgressIndicator? get() = null

  /** Runs [task] in a thread of its own. */
  fun runProcessWithProgressAsynchronously(task: Task.Backgroundable, indicator: ProgressIndicator) {
    // Cancellation thrown by the task escapes this thread uncaught; the IDE catches it.
    Thread({ task.run(indicator) }, task.title).start()
  }

  fun run(task: Task.Backgroundable) = runProcessWithProgressAsynchronously(task, ProgressIndicator())

  companion object {
    private val instance = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = instance
  }
}
