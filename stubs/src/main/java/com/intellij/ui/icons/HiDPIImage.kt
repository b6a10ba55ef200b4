// Stand-in for the IDE's HiDPI image (com.intellij.ui.icons.HiDPIImage): the image scaled to the given logical size.
package com.intellij.ui.icons

import java.awt.Image
import java.awt.image.BufferedImage

class HiDPIImage(image: Image, width: Int, height: Int, type: Int) : BufferedImage(width, height, if (type == 0) TYPE_INT_ARGB else type) {
  init {
    createGraphics().apply { drawImage(image, 0, 0, width, height, null); dispose() }
  }
}
