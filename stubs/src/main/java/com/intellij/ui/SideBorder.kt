// Stand-in for the IDE's SideBorder (com.intellij.ui.SideBorder): the sides a border is drawn on.
package com.intellij.ui

object SideBorder {
  const val NONE = 0
  const val LEFT = 1
  const val TOP = 2
  const val RIGHT = 4
  const val BOTTOM = 8
  const val ALL = LEFT or TOP or RIGHT or BOTTOM
}
