// Stand-in for the IDE's ProgressIndicator (com.intellij.openapi.progress): the progress of a running task, which
// can be cancelled.
package com.intellij.openapi.progress

interface ProgressIndicator {
  val isCanceled: Boolean
  fun cancel() {}
  fun getFraction(): Double = 0.0
  fun setFraction(fraction: Double) {}
  fun setText(text: String?) {}
  fun setText2(text: String?) {}
}
