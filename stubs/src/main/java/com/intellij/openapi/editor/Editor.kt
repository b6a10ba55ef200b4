// Stand-in for the IDE platform's editor: a document and its caret (impl.EditorImpl).
package com.intellij.openapi.editor

interface Editor {
  val document: Document
  val caretModel: CaretModel
}
