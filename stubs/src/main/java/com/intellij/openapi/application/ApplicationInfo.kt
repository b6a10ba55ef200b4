// Stand-in for the IDE's product information (com.intellij.openapi.application.ApplicationInfo): the version is the
// system property `idea.version` (default 1.0).
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
  val fullVersion: String get() = System.getProperty("idea.version", "1.0")

  companion object {
    private val instance = ApplicationInfo()

    @JvmStatic
    fun getInstance(): ApplicationInfo = instance
  }
}
