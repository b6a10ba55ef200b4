// Stand-in for the IDE's logger (com.intellij.openapi.diagnostic.Logger): info, warnings and errors go to standard
// error with the category; debug and trace go there too when the system property `log.debug` is true.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  /**
   * Unlike the platform, where levels come from its log configuration and entries go to its log
   * file, no configuration is read and no file written.
   */
  open val isDebugEnabled: Boolean get() = System.getProperty("log.debug").toBoolean()
  open val isTraceEnabled: Boolean get() = isDebugEnabled

  private fun print(level: String, message: String?, t: Throwable?) {
    System.err.println("$level [$category] $message" + (t?.let { ": $it" } ?: ""))
  }

  fun trace(message: String?) { if (isTraceEnabled) print("TRACE", message, null) }
  fun trace(t: Throwable) { if (isTraceEnabled) print("TRACE", null, t) }
  fun debug(message: String?) { if (isDebugEnabled) print("DEBUG", message, null) }
  fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) print("DEBUG", message, t) }
  fun info(message: String?) = print("INFO", message, null)
  fun info(message: String?, t: Throwable?) = print("INFO", message, t)
  fun info(t: Throwable) = print("INFO", null, t)
  fun warn(message: String?) = print("WARN", message, null)
  fun warn(message: String?, t: Throwable?) = print("WARN", message, t)
  fun warn(t: Throwable) = print("WARN", null, t)
  fun error(message: String?) = print("ERROR", message, null)
  fun error(message: String?, t: Throwable?) = print("ERROR", message, t)
  fun error(t: Throwable) = print("ERROR", null, t)

  companion object {
    @JvmStatic
    fun getInstance(category: String): Logger = Logger(category)

    @JvmStatic
    fun getInstance(owner: Class<*>): Logger = Logger("#" + owner.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
