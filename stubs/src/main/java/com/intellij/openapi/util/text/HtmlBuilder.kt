// Stand-in for the IDE's HtmlBuilder (com.intellij.openapi.util.text.HtmlBuilder): HTML put together chunk by chunk.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val html = StringBuilder()

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { html.append(chunk) }

  fun wrapWithHtmlBody(): HtmlBuilder = HtmlBuilder().also { it.html.append("<html><body>").append(html).append("</body></html>") }

  override fun toString(): String = html.toString()
}
