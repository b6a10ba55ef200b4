// Stand-in for the IDE's DynamicBundle (com.intellij.DynamicBundle): a message bundle read from a .properties
// resource, with {0}-style parameters.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

open class DynamicBundle(private val pathToBundle: String) {
  private var requestor: Class<*> = javaClass

  constructor(bundleClass: Class<*>, pathToBundle: String) : this(pathToBundle) {
    requestor = bundleClass
  }

  fun getMessage(key: String, vararg params: Any?): String =
    getBundle(pathToBundle, requestor).getString(key).let { if (params.isEmpty()) it else MessageFormat.format(it, *params) }

  /** The message, read again at each get(). */
  fun getLazyMessage(key: String, vararg params: Any?): Supplier<String> = Supplier { getMessage(key, *params) }

  companion object {
    /**
     * Always the root locale here, unlike the platform, which follows the IDE's language.
     */
    @JvmStatic
    fun getBundle(pathToBundle: String, requestor: Class<*>): ResourceBundle =
      ResourceBundle.getBundle(pathToBundle.replace('/', '.'), java.util.Locale.ROOT, requestor.classLoader)
  }
}
