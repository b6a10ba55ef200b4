package com.intellij.docker.agent.util

/**
 * Splits a command-line text into parameters the way a shell does for plain words: whitespace
 * separates them, double quotes group a part that holds whitespace (the quotes are dropped), and a
 * backslash before a double quote makes it a plain character. Single quotes have no meaning.
 */
object ParametersListParser {
  fun parse(text: String): List<String> {
    val result = mutableListOf<String>()
    val token = StringBuilder()
    var inToken = false
    var inQuotes = false
    var i = 0
    while (i < text.length) {
      val c = text[i]
      when {
        c == '\\' && i + 1 < text.length && text[i + 1] == '"' -> {
          token.append('"'); inToken = true; i++
        }
        c == '"' -> {
          inQuotes = !inQuotes; inToken = true
        }
        c.isWhitespace() && !inQuotes -> {
          if (inToken) result.add(token.toString())
          token.setLength(0); inToken = false
        }
        else -> {
          token.append(c); inToken = true
        }
      }
      i++
    }
    if (inToken) result.add(token.toString())
    return result
  }

  fun parseToArray(text: String): Array<String> = parse(text).toTypedArray()
}
