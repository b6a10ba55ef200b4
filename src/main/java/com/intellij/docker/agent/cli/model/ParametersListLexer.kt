package com.intellij.docker.agent.cli.model

/**
 * Finds the parameters of a command-line text: runs of non-whitespace, where a double-quoted part
 * (a backslash escapes a quote) may hold whitespace. [currentToken] is the text as written, quotes
 * included; [tokenStart] and [tokenEnd] are its bounds in the text.
 */
class ParametersListLexer(private val text: String) {
  /**
   * Stays -1 until the first successful nextToken; reading currentToken before that throws.
   */
  var tokenStart: Int = -1
    private set
  var tokenEnd: Int = 0
    private set

  val currentToken: String get() = text.substring(tokenStart, tokenEnd)

  fun nextToken(): Boolean {
    var i = tokenEnd
    while (i < text.length && text[i].isWhitespace()) i++
    if (i >= text.length) return false
    tokenStart = i
    var quoted = false
    // Inside quotes whitespace does not end the token; a quote left open carries the token to the
    // end of the text.
    while (i < text.length && (quoted || !text[i].isWhitespace())) {
      when {
        // An escaped quote is stepped over, so it does not switch quoted mode.
        text[i] == '\\' && i + 1 < text.length && text[i + 1] == '"' -> i++
        text[i] == '"' -> quoted = !quoted
      }
      i++
    }
    tokenEnd = i
    return true
  }
}
