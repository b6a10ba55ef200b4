// Stand-in for the IDE's JBDimension (com.intellij.util.ui.JBDimension): a size scaled for the screen (scale 1).
package com.intellij.util.ui

import java.awt.Dimension

class JBDimension(width: Int, height: Int) : Dimension(width, height)
