// Stands in for the IDE's application holder: one stand-in application per process.
package com.intellij.openapi.application

import com.intellij.mock.MockApplication

object ApplicationManager {
  private val theApplication: Application by lazy { MockApplication() }

  @JvmStatic
  fun getApplication(): Application = theApplication
}
