// Stand-in for the IDE platform's editor: a document with one caret, no view.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor

class EditorImpl(override val document: Document) : Editor {
  override val caretModel: CaretModel = object : CaretModel {
    override var offset: Int = 0

    override fun moveToOffset(offset: Int) {
      this.offset = offset.coerceIn(0, document.textLength)
    }
  }
}
