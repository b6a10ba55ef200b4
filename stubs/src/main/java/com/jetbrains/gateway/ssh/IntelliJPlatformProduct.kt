// Stand-in for the launcher SSH plug-in's list of IDE products (com.jetbrains.gateway.ssh.IntelliJPlatformProduct):
// each IDE a backend can be, by its platform prefix (as com.intellij.util.PlatformUtils names them), with its name,
// its icon (a blank placeholder) and whether the launcher offers it.
package com.jetbrains.gateway.ssh

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

enum class IntelliJPlatformProduct(val ideName: String, val platformPrefix: String, val showInGateway: Boolean = true) {
  IDEA("IntelliJ", "idea"),
  GOIDE("GoLand", "GoLand"),
  PYCHARM("PyCharm", "Python");

  val icon: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
