// Stand-in for the IDE's icon loader (com.intellij.ui.IconManager): an icon resource is a blank placeholder of the
// size its SVG's width and height attributes give (16 when absent or unreadable).
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class IconManager private constructor() {
  fun loadRasterizedIcon(path: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon {
    val svg = classLoader.getResourceAsStream(path)?.use { String(it.readAllBytes()) }.orEmpty()
    fun attribute(name: String) = Regex("""\b$name="(\d+)""").find(svg)?.groupValues?.get(1)?.toInt() ?: 16
    return BlankIcon(path, attribute("width"), attribute("height"))
  }

  private class BlankIcon(private val path: String, private val width: Int, private val height: Int) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = width
    override fun getIconHeight() = height
    override fun toString() = path
  }

  companion object {
    private val instance = IconManager()

    @JvmStatic
    fun getInstance(): IconManager = instance
  }
}
