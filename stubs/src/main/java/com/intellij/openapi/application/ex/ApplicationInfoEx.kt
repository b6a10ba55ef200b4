// Stand-in for the IDE's extended product information (com.intellij.openapi.application.ex.ApplicationInfoEx): the
// product information of ApplicationInfo.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.ApplicationInfo

class ApplicationInfoEx private constructor() {
  companion object {
    @JvmStatic
    fun getInstanceEx(): ApplicationInfo = ApplicationInfo.getInstance()
  }
}
