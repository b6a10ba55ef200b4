// Stand-in for the IDE's ProgressIndicator (com.intellij.openapi.progress): the progress of a running task, which
// can be cancelled.
package com.intellij.openapi.progress

interface ProgressIndicator {
  val isCanceled: Boolean
}
