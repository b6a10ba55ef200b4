// Stand-in for the IDE's balloon builder (com.intellij.openapi.ui.popup.BalloonBuilder).
package com.intellij.openapi.ui.popup

import java.awt.Color

class BalloonBuilder internal constructor(private val html: String, private val fillColor: Color?) {
  private var fadeoutMillis = 0

  fun setFadeoutTime(millis: Long): BalloonBuilder = apply { fadeoutMillis = millis.toInt() }

  fun createBalloon(): Balloon = Balloon(html, fillColor, fadeoutMillis)
}
