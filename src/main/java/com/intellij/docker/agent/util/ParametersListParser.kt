package com.intellij.docker.agent.util

import com.intellij.docker.agent.cli.model.ParametersListLexer

/**
 * Splits a command-line text into parameters the way a shell does for plain words: whitespace
 * separates them, double quotes group a part that holds whitespace (the quotes are dropped), and a
 * backslash before a double quote makes it a plain character. Single quotes have no meaning.
 */
object ParametersListParser {
  fun parse(text: String): List<String> {
    val lexer = ParametersListLexer(text)
    val result = mutableListOf<String>()
    while (lexer.nextToken()) {
      // Escaped quotes become plain quotes and bare quotes vanish: the token text "a b"\"c turns
      // into a b"c.
      result.add(lexer.currentToken.replace(UNQUOTE) { if (it.value == "\"") "" else "\"" })
    }
    return result
  }

  fun parseToArray(text: String): Array<String> = parse(text).toTypedArray()

  private val UNQUOTE = Regex("""\\"|"""")
}
