// Stand-in for the IDE platform's caret model.
package com.intellij.openapi.editor

interface CaretModel {
  val offset: Int

  fun moveToOffset(offset: Int)
}
