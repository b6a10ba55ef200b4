// Stand-in for the IDE's TargetProgressIndicator (com.intellij.execution.target): where preparing a target reports
// its steps.
package com.intellij.execution.target

interface TargetProgressIndicator {
  fun addSystemLine(message: String)

  fun isCanceled(): Boolean = false
}
