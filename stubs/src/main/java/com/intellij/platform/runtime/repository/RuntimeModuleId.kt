// Stand-in for the IDE's runtime module id (com.intellij.platform.runtime.repository.RuntimeModuleId).
package com.intellij.platform.runtime.repository

data class RuntimeModuleId(val stringId: String) {
  companion object {
    @JvmStatic
    fun raw(stringId: String): RuntimeModuleId = RuntimeModuleId(stringId)
  }
}
