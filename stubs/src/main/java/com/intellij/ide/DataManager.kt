// Stands in for the IDE's DataManager (com.intellij.ide.DataManager): the data context of a component, here the
// component itself under the key "contextComponent".
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component

class DataManager private constructor() {
  fun getDataContext(component: Component?): DataContext = DataContext { if (it == "contextComponent") component else null }

  companion object {
    private val INSTANCE = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = INSTANCE
  }
}
