// Stand-in for the IDE's product names (com.intellij.openapi.application.ApplicationNamesInfo): the product name is the
// system property `idea.product.name` (default Launcher).
package com.intellij.openapi.application

class ApplicationNamesInfo private constructor() {
  val productName: String get() = System.getProperty("idea.product.name", "Launcher")

  companion object {
    @JvmStatic
    fun getInstance(): ApplicationNamesInfo = ApplicationNamesInfo()
  }
}
