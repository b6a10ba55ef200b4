// Stands in for the IDE's action event: the data context and a presentation of the action there.
package com.intellij.openapi.actionSystem

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String = "") {
  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)
}
