// Stands in for the IDE's action event: the data context and a presentation of the action there.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String = "") {
  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)

  val project: Project? get() = getData(CommonDataKeys.PROJECT)
}
