// Stand-in for the IDE's DataManager (com.intellij.ide.DataManager): the data context of a component; the stand-in's
// knows the component itself.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component

class DataManager private constructor() {
  fun getDataContext(component: Component): DataContext = DataContext { id -> if (id == "contextComponent") component else null }

  companion object {
    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}
