// Stand-in for the JSON plug-in's lexer: punctuation, strings, literals (numbers, true, false, null),
// comments and whitespace.
package com.intellij.json

import com.intellij.json.JsonElementTypes as T
import com.intellij.lexer.LexerBase
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Tokenizes the whole range in start and ignores initialState; any run of letters, digits, '-',
 * '+' or '.' becomes one LITERAL, so bare words and malformed numbers pass where the plug-in's
 * lexer keeps them apart.
 */
class JsonLexer : LexerBase() {
  private val types = ArrayList<IElementType>()
  private val starts = ArrayList<Int>()
  private var index = 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    types.clear()
    starts.clear()
    index = 0
    var pos = startOffset
    fun at(offset: Int) = if (offset < endOffset) buffer[offset] else '\u0000'
    while (pos < endOffset) {
      val c = buffer[pos]
      var end = pos + 1
      val type = when {
        c.isWhitespace() -> { while (at(end).isWhitespace() && end < endOffset) end++; TokenType.WHITE_SPACE }
        c == '{' -> T.L_CURLY
        c == '}' -> T.R_CURLY
        c == '[' -> T.L_BRACKET
        c == ']' -> T.R_BRACKET
        c == ',' -> T.COMMA
        c == ':' -> T.COLON
        c == '"' -> {
          while (end < endOffset && at(end) != '"' && at(end) != '\n') end += if (at(end) == '\\') 2 else 1
          end = minOf(end + 1, endOffset)
          T.DOUBLE_QUOTED_STRING
        }
        c == '/' && at(pos + 1) == '/' -> { while (end < endOffset && at(end) != '\n') end++; T.LINE_COMMENT }
        c == '/' && at(pos + 1) == '*' -> {
          end = buffer.indexOf("*/", pos + 2).let { if (it < 0 || it + 2 > endOffset) endOffset else it + 2 }
          T.BLOCK_COMMENT
        }
        c.isLetterOrDigit() || c == '-' || c == '+' || c == '.' -> {
          while (at(end).isLetterOrDigit() || at(end) in "-+." && end < endOffset) end++
          T.LITERAL
        }
        else -> T.BAD_CHARACTER
      }
      types += type
      starts += pos
      pos = end
    }
    starts += endOffset
  }

  override fun getTokenType(): IElementType? = types.getOrNull(index)
  override fun getTokenStart(): Int = starts[index]

  override fun advance() {
    if (index < types.size) index++
  }
}
