// Stand-in for the IDE's proxy selector (com.intellij.util.proxy.CommonProxy): the JVM's default proxy selector.
package com.intellij.util.proxy

import java.net.ProxySelector

object CommonProxy {
  @JvmStatic
  fun getInstance(): ProxySelector = ProxySelector.getDefault()
}
