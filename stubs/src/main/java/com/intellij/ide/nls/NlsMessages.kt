// Stand-in for the IDE's localized formats (com.intellij.ide.nls.NlsMessages).
package com.intellij.ide.nls

object NlsMessages {
  /** The duration in its largest unit, rounded down: "450 ms", "12 s", "3 min", "2 h", "1 d". */
  @JvmStatic
  fun formatDurationApproximateNarrow(millis: Long): String = when {
    millis < 1_000 -> "$millis ms"
    millis < 60_000 -> "${millis / 1_000} s"
    millis < 3_600_000 -> "${millis / 60_000} min"
    millis < 86_400_000 -> "${millis / 3_600_000} h"
    else -> "${millis / 86_400_000} d"
  }
}
