// Stand-in for the IDE's registry of advanced settings (com.intellij.openapi.util.registry.Registry): only the members this project calls.
package com.intellij.openapi.util.registry

class Registry {
  companion object {
    /** A key is on when the JVM system property of the same name is `true`; it is off otherwise. */
    @JvmStatic
    fun `is`(key: String): Boolean = System.getProperty(key).toBoolean()

    /** The system property of the same name; a key that is not set is a MissingResourceException. */
    @JvmStatic
    fun stringValue(key: String): String =
      System.getProperty(key) ?: throw java.util.MissingResourceException("Registry key $key is not set", "Registry", key)

    /** The system property of the same name as a number; a key not set or not a number is an exception. */
    @JvmStatic
    fun intValue(key: String): Int = stringValue(key).toInt()
  }
}
