// Stand-in for the IDE's progress indicator: its texts and fraction, kept for whoever shows them, and whether the
// running task is cancelled.
package com.intellij.openapi.progress

open class ProgressIndicator {
  @Volatile var text: String? = null
  @Volatile var text2: String? = null
  @Volatile var fraction: Double = 0.0
  @Volatile open var isCanceled: Boolean = false
}
