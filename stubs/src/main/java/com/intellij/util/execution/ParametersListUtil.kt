// Stand-in for the IDE's ParametersListUtil (com.intellij.util.execution.ParametersListUtil): splits a command line
// into words (through the project's own ParametersListParser) and quotes a word that would be split.
package com.intellij.util.execution

import com.intellij.docker.agent.util.ParametersListParser

object ParametersListUtil {
  @JvmStatic
  fun parseToArray(line: String): Array<String> = ParametersListParser.parseToArray(line)

  /** Quotes [word] when it is empty or holds whitespace or a quote, escaping the quotes inside. */
  @JvmStatic
  fun escape(word: String): String =
    if (word.isNotEmpty() && word.none { it.isWhitespace() || it == '"' }) word else "\"" + word.replace("\"", "\\\"") + "\""
}
