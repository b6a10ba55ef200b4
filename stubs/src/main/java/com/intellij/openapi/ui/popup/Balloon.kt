// Stand-in for the IDE's balloon (com.intellij.openapi.ui.popup.Balloon): a small window with an HTML text shown by a
// point, closed after its fade-out time; printed without a display.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.AnchoredPoint
import java.awt.Color
import java.awt.GraphicsEnvironment
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer

class Balloon internal constructor(private val html: String, private val fillColor: Color?, private val fadeoutMillis: Int) {
  enum class Position { above, below, atLeft, atRight }

  fun show(point: AnchoredPoint, position: Position) {
    if (GraphicsEnvironment.isHeadless() || !point.component.isShowing) return println("[balloon] $html")
    val window = JWindow(SwingUtilities.getWindowAncestor(point.component))
    window.contentPane.add(JLabel("<html>$html</html>").apply {
      border = BorderFactory.createEmptyBorder(4, 8, 4, 8)
      isOpaque = true
      background = fillColor ?: Color(0xFFF6DD)
    })
    window.pack()
    val at = point.screenPoint
    // Only above sits over the point; below, atLeft and atRight all hang under it.
    window.setLocation(at.x - window.width / 2, if (position == Position.above) at.y - window.height else at.y)
    window.isVisible = true
    if (fadeoutMillis > 0) Timer(fadeoutMillis) { window.dispose() }.apply { isRepeats = false }.start()
  }
}
