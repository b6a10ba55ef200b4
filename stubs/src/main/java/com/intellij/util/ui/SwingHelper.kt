// Stand-in for the IDE's SwingHelper (com.intellij.util.ui.SwingHelper): text cut to a width.
package com.intellij.util.ui

import java.awt.FontMetrics

object SwingHelper {
  /** [text] as it is when it fits in [maxWidth] pixels, else its longest start that fits with "…" after it. */
  @JvmStatic
  fun truncateStringWithEllipsis(text: String, maxWidth: Int, fontMetrics: FontMetrics): String {
    if (fontMetrics.stringWidth(text) <= maxWidth) return text
    var end = text.length
    while (end > 0 && fontMetrics.stringWidth(text.substring(0, end) + "…") > maxWidth) end--
    return text.substring(0, end) + "…"
  }
}
