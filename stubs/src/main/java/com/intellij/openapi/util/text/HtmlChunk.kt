// Stand-in for the IDE's HtmlChunk (com.intellij.openapi.util.text.HtmlChunk): a piece of HTML, here an element with
// its style and escaped text.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(private val tag: String, private val style: String?, private val content: String) {
  fun addText(text: String): HtmlChunk =
    HtmlChunk(tag, style, content + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))

  override fun toString(): String = "<$tag${style?.let { " style=\"$it\"" } ?: ""}>$content</$tag>"

  companion object {
    @JvmStatic
    fun div(style: String): HtmlChunk = HtmlChunk("div", style, "")
  }
}
