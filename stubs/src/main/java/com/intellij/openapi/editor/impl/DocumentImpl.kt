// Stand-in for the IDE platform's document implementation: a text held in memory.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(text: CharSequence) : Document {
  private val content = StringBuilder(text)

  override val immutableCharSequence: CharSequence get() = content.toString()

  override fun getLineNumber(offset: Int): Int = (0 until offset).count { content[it] == '\n' }

  override fun getLineStartOffset(line: Int): Int {
    var offset = 0
    // A line past the end wraps round here; the IDE throws.
    repeat(line) { offset = content.indexOf("\n", offset) + 1 }
    return offset
  }

  override fun getLineEndOffset(line: Int): Int =
    content.indexOf("\n", getLineStartOffset(line)).let { if (it < 0) content.length else it }

  override fun insertString(offset: Int, s: CharSequence) {
    content.insert(offset, s)
  }

  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    content.replace(startOffset, endOffset, s.toString())
  }
}
