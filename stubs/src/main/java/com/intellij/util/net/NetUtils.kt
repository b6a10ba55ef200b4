// Stand-in for the IDE's NetUtils (com.intellij.util.net): a free local TCP port.
package com.intellij.util.net

import java.net.ServerSocket

object NetUtils {
  @JvmStatic
  fun tryToFindAvailableSocketPort(): Int = ServerSocket(0).use { it.localPort }
}
