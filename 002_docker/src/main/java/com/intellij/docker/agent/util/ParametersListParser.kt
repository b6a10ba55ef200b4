package com.intellij.docker.agent.util

/**
 * Splits a command line into its parameters.
 */
object ParametersListParser {
  /**
   * Parameters are separated by unquoted whitespace; single or double quotes group text (spaces
   * included) and are dropped, so `--opt="a b" c` gives `--opt=a b` and `c`.
   */
  fun parse(parameters: String): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quote: Char? = null
    var inParameter = false
    for (c in parameters) {
      when {
        quote != null -> if (c == quote) quote = null else current.append(c)
        c == '"' || c == '\'' -> { quote = c; inParameter = true }
        c.isWhitespace() -> if (inParameter) { result += current.toString(); current.clear(); inParameter = false }
        else -> { current.append(c); inParameter = true }
      }
    }
    if (inParameter) result += current.toString()
    return result
  }
}
