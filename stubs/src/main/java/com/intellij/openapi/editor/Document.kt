// Stand-in for the IDE platform's document: an editable text with line lookups (impl.DocumentImpl).
package com.intellij.openapi.editor

interface Document {
  val immutableCharSequence: CharSequence
  val text: String get() = immutableCharSequence.toString()
  val textLength: Int get() = immutableCharSequence.length

  fun getLineNumber(offset: Int): Int
  fun getLineStartOffset(line: Int): Int
  fun getLineEndOffset(line: Int): Int
  fun insertString(offset: Int, s: CharSequence)
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
}
