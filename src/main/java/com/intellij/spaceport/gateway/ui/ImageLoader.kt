/*
 * Reads an image resource and wraps it as a HiDPI image of the requested size, logging an error
 * and returning null if loading fails.
 */
package com.intellij.spaceport.gateway.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.icons.HiDPIImage
import java.awt.Image
import javax.imageio.ImageIO

private object ImageLoader {
  private val LOG = Logger.getInstance(ImageLoader::class.java)

  fun loadImage(path: String, width: Int, height: Int): Image? {
    try {
      // A missing or unreadable resource makes this line throw, and the catch below turns that
      // into a logged error and a null result.
      val img = ImageIO.read(this::class.java.getResourceAsStream(path))!!
      return HiDPIImage(img, width, height, img.type)
    }
    catch (ex: Exception) {
      LOG.error("Image $path is not loaded")
      return null
    }
  }
}
