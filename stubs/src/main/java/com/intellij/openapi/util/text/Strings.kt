// Stand-in for the IDE's string helpers (com.intellij.openapi.util.text.Strings).
package com.intellij.openapi.util.text

object Strings {
  @JvmStatic
  fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

  @JvmStatic
  fun escapeXmlEntities(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}
