// Stand-in for the IDE's progress indicator: its texts and fraction, kept for whoever shows them.
package com.intellij.openapi.progress

open class ProgressIndicator {
  @Volatile var text: String? = null
  @Volatile var text2: String? = null
  @Volatile var fraction: Double = 0.0
}
