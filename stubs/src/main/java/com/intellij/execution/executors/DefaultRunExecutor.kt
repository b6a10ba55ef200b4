// Stands in for the IDE's "Run" executor.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor private constructor() : Executor() {
  override val id: String = EXECUTOR_ID
  override val actionName: String = "Run"

  companion object {
    const val EXECUTOR_ID: String = "Run"
    private val instance = DefaultRunExecutor()

    @JvmStatic
    fun getRunExecutorInstance(): Executor = instance
  }
}
