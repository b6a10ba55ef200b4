// Stand-in for the IDE's DynamicBundle (com.intellij.DynamicBundle): a message bundle read from a .properties
// resource, with {0}-style parameters.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
  fun getMessage(key: String, vararg params: Any?): String =
    getBundle(pathToBundle, javaClass).getString(key).let { if (params.isEmpty()) it else MessageFormat.format(it, *params) }

  companion object {
    @JvmStatic
    fun getBundle(pathToBundle: String, requestor: Class<*>): ResourceBundle =
      ResourceBundle.getBundle(pathToBundle.replace('/', '.'), java.util.Locale.ROOT, requestor.classLoader)
  }
}
