// Stands in for the IDE's executor: the way a run configuration is started (run, debug…).
package com.intellij.execution

abstract class Executor {
  abstract val id: String
  abstract val actionName: String

  override fun toString(): String = id
}
