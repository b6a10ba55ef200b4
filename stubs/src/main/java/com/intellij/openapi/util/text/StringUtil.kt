// Stand-in for the IDE platform's string utilities.
package com.intellij.openapi.util.text

object StringUtil {
  /** Resolves backslash escapes: \n, \t, \r, \b, \f, \uXXXX and an escaped character as itself. */
  @JvmStatic fun unescapeStringCharacters(s: String): String {
    val result = StringBuilder(s.length)
    var i = 0
    while (i < s.length) {
      val c = s[i++]
      if (c != '\\' || i == s.length) {
        result.append(c)
        continue
      }
      when (val e = s[i++]) {
        'n' -> result.append('\n')
        't' -> result.append('\t')
        'r' -> result.append('\r')
        'b' -> result.append('\b')
        'f' -> result.append('\u000c')
        'u' -> if (i + 4 <= s.length && s.substring(i, i + 4).all { it.isLetterOrDigit() }) {
          result.append(s.substring(i, i + 4).toInt(16).toChar())
          i += 4
        }
        else result.append("\\u")
        else -> result.append(e)
      }
    }
    return result.toString()
  }
}
