// Stand-in for the IDE's ApplicationManager (com.intellij.openapi.application.ApplicationManager): hands out the
// one application of this process, made on first use.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.ApplicationImpl

object ApplicationManager {
  private val instance: Application by lazy { ApplicationImpl() }

  @JvmStatic
  fun getApplication(): Application = instance
}
