// Stands in for the IDE's data context: what the place an action runs in knows, by key name.
package com.intellij.openapi.actionSystem

fun interface DataContext {
  fun getData(dataId: String): Any?
}
