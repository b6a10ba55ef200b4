// Stand-in for the IDE platform's text range: a half-open [startOffset, endOffset) span of a text.
package com.intellij.openapi.util

open class TextRange(val startOffset: Int, val endOffset: Int) {
  init {
    require(startOffset in 0..endOffset) { "Invalid range [$startOffset, $endOffset)" }
  }

  val length: Int get() = endOffset - startOffset
  val isEmpty: Boolean get() = startOffset == endOffset

  fun substring(text: String): String = text.substring(startOffset, endOffset)
  fun subSequence(text: CharSequence): CharSequence = text.subSequence(startOffset, endOffset)
  fun shiftRight(delta: Int): TextRange = if (delta == 0) this else TextRange(startOffset + delta, endOffset + delta)
  fun shiftLeft(delta: Int): TextRange = shiftRight(-delta)
  fun grown(delta: Int): TextRange = TextRange(startOffset, endOffset + delta)
  fun contains(offset: Int): Boolean = offset in startOffset until endOffset
  fun containsOffset(offset: Int): Boolean = offset in startOffset..endOffset
  fun contains(range: TextRange): Boolean = startOffset <= range.startOffset && range.endOffset <= endOffset
  fun intersects(range: TextRange): Boolean = startOffset <= range.endOffset && range.startOffset <= endOffset
  fun replace(original: String, replacement: String): String =
    original.substring(0, startOffset) + replacement + original.substring(endOffset)

  override fun equals(other: Any?): Boolean =
    other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset

  override fun hashCode(): Int = startOffset * 31 + endOffset
  override fun toString(): String = "($startOffset,$endOffset)"

  companion object {
    @JvmField val EMPTY_RANGE = TextRange(0, 0)
    @JvmStatic fun create(startOffset: Int, endOffset: Int) = TextRange(startOffset, endOffset)
    @JvmStatic fun from(offset: Int, length: Int) = TextRange(offset, offset + length)
    @JvmStatic fun allOf(text: String) = TextRange(0, text.length)
  }
}
