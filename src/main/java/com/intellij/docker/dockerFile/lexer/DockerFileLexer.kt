package com.intellij.docker.dockerFile.lexer

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*
import com.intellij.lexer.LexerBase
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * The Dockerfile lexer. It reads the whole text on [start] and then hands out its tokens.
 *
 * - An instruction keyword is recognized only as the first word of a line (or after ONBUILD, and
 *   CMD after HEALTHCHECK); another first word of a line is a bad character. Other words are
 *   IDENTIFIERs, so "AS" and "NONE" are matched by their text.
 * - `#` starts a comment only at the start of a physical line. Parser directives come first; the
 *   `escape` directive is an ESCAPE token and sets the escape character (backslash by default).
 * - The escape character before the end of a line makes a line continuation, a whitespace token.
 * - Quoted strings are QUOTE, STRING_PART and, in double quotes, variables; `$X` and `${X...}` are
 *   DOLLAR, LCURLY, IDENTIFIER, operators and RCURLY.
 * - `<<EOF` (or `<<-EOF`, `<<"EOF"`) is a heredoc start; its lines follow the instruction's line as
 *   HEREDOC_CONTENT tokens, up to the HEREDOC_MARKER_END line.
 */
class DockerFileLexer : LexerBase() {
  private var buffer: CharSequence = ""
  private var bufferEnd = 0
  /**
   * Parallel to starts. The start of the token at index i is starts[i].
   */
  private val types = ArrayList<IElementType>()
  private val starts = ArrayList<Int>()
  private var index = 0

  // lexing state
  private var pos = 0
  private var escape = '\\'
  private var instructionStart = true
  private var physicalLineStart = true
  private var directivesAllowed = true
  private var keywordAllowed = true
  private var afterHealthcheck = false
  /**
   * The name and strip-tabs flag of each heredoc on the current line, in order. Their bodies are
   * lexed after the line's newline.
   */
  private val pendingHeredocs = ArrayList<Pair<String, Boolean>>()

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    bufferEnd = endOffset
    types.clear()
    starts.clear()
    index = 0
    pos = startOffset
    escape = '\\'
    instructionStart = true
    physicalLineStart = true
    directivesAllowed = true
    keywordAllowed = true
    afterHealthcheck = false
    pendingHeredocs.clear()
    while (pos < bufferEnd) lexNext()
    // A closing entry, so the position after the last token is the buffer end.
    starts += bufferEnd
  }

  /**
   * Null past the last token marks the end of input.
   */
  override fun getTokenType(): IElementType? = types.getOrNull(index)
  override fun getTokenStart(): Int = starts[index]

  override fun advance() {
    if (index < types.size) index++
  }

  private fun emit(type: IElementType, end: Int) {
    types += type
    starts += pos
    pos = end
  }

  /**
   * NUL past the end works as a sentinel that the callers treat like a line end.
   */
  private fun at(offset: Int): Char = if (offset < bufferEnd) buffer[offset] else '\u0000'

  private fun lineEnd(from: Int): Int {
    var end = from
    while (end < bufferEnd && buffer[end] != '\n') end++
    return end
  }

  private fun wordEnd(from: Int): Int {
    var end = from
    while (end < bufferEnd && (buffer[end].isLetterOrDigit() || buffer[end] == '_')) end++
    return end
  }

  private fun spacesEnd(from: Int): Int {
    var end = from
    // '\r' counts as a space, so CRLF lines lex the same as LF lines.
    while (at(end) == ' ' || at(end) == '\t' || at(end) == '\r') end++
    return end
  }

  private fun lexNext() {
    val c = buffer[pos]
    when {
      c == '\n' -> {
        emit(TokenType.WHITE_SPACE, pos + 1)
        instructionStart = true
        physicalLineStart = true
        keywordAllowed = true
        afterHealthcheck = false
        // A continuation consumes its own newline, so heredoc bodies start only after the
        // instruction's last line.
        if (pendingHeredocs.isNotEmpty()) lexHeredocBodies()
      }
      c == ' ' || c == '\t' || c == '\r' -> emit(TokenType.WHITE_SPACE, spacesEnd(pos))
      // The escape character followed only by spaces, then a newline or the end. For example, "\
      // \n" is one 4-character token. At the end of the buffer the +1 is clamped.
      c == escape && at(spacesEnd(pos + 1)).let { it == '\n' || it == '\u0000' } -> {
        // A line continuation: the next physical line goes on with this instruction.
        emit(TokenType.WHITE_SPACE, minOf(spacesEnd(pos + 1) + 1, bufferEnd))
        // instructionStart and keywordAllowed stay as they are, so the next line continues the
        // instruction, while a '#' line inside it is still a comment.
        physicalLineStart = true
      }
      physicalLineStart && c == '#' -> lexCommentOrDirective()
      else -> {
        physicalLineStart = false
        // Any other token ends the directive section; whitespace and newlines do not.
        directivesAllowed = false
        if (c.isLetterOrDigit() || c == '_') lexWord() else lexSymbol(inString = false)
      }
    }
  }

  private fun lexCommentOrDirective() {
    val end = lineEnd(pos)
    val directive = DIRECTIVE.matchEntire(buffer.subSequence(pos, end))
    when {
      // Only escape is acted on. Other directive-shaped lines become comments but keep directives
      // allowed.
      directive != null && directivesAllowed && directive.groupValues[1].equals("escape", ignoreCase = true) -> {
        // An empty value leaves the escape character unchanged.
        directive.groupValues[2].firstOrNull()?.let { escape = it }
        emit(ESCAPE, end)
      }
      else -> {
        if (directive == null) directivesAllowed = false
        emit(COMMENT, end)
      }
    }
  }

  private fun lexWord() {
    val end = wordEnd(pos)
    // Uppercased, so keywords match in any case. KEYWORDS is keyed by the token types' debug
    // names.
    val word = buffer.substring(pos, end).uppercase()
    val keyword = KEYWORDS[word]
    when {
      keywordAllowed && keyword != null -> {
        emit(keyword, end)
        keywordAllowed = keyword == ONBUILD
        afterHealthcheck = keyword == HEALTHCHECK
      }
      keywordAllowed -> emit(TokenType.BAD_CHARACTER, end)
      afterHealthcheck && word == "CMD" -> {
        emit(CMD, end)
        afterHealthcheck = false
      }
      else -> emit(IDENTIFIER, end)
    }
    // Also clears the flag after a BAD_CHARACTER word, so only the first word of a line is
    // flagged.
    keywordAllowed = keywordAllowed && types.last() == ONBUILD
    instructionStart = false
  }

  /** One token of punctuation, an operator, a string, a variable or a heredoc start. */
  private fun lexSymbol(inString: Boolean) {
    // A symbol ends the keyword position, so in "-RUN" the word RUN is an IDENTIFIER.
    keywordAllowed = false
    instructionStart = false
    val c = buffer[pos]
    when {
      c == '"' || c == '\'' -> lexString(c)
      c == '$' -> lexVariable(inString)
      !inString && buffer.startsWith("<<", pos) && heredocStart() -> {}
      // Two-character operators are checked before single characters, so "&&" and ":-" are one
      // token each.
      COMPOSITE_OPERATORS.any { buffer.startsWith(it, pos) } -> emit(COMPOSITE_OPERATOR, pos + 2)
      else -> emit(SINGLE_CHARS[c] ?: if (c in SIMPLE_OPERATORS) SIMPLE_OPERATOR else OTHER_PUNCT, pos + 1)
    }
  }

  private fun lexVariable(inString: Boolean) {
    // emit moves pos past '$'. A '$' followed by no name or brace gives only DOLLAR.
    emit(DOLLAR, pos + 1)
    when {
      at(pos) == '{' -> {
        emit(LCURLY, pos + 1)
        // Everything up to '}' or the line end belongs to the braces. There is no RCURLY when the
        // brace is unclosed, and a "<<" inside never starts a heredoc.
        while (pos < bufferEnd && at(pos) != '}' && at(pos) != '\n') {
          when {
            at(pos) == ' ' || at(pos) == '\t' -> emit(TokenType.WHITE_SPACE, spacesEnd(pos))
            at(pos).isLetterOrDigit() || at(pos) == '_' -> emit(IDENTIFIER, wordEnd(pos))
            // Inside a double-quoted string, quotes in braces are punctuation and do not open
            // nested strings.
            at(pos) == '"' || at(pos) == '\'' -> if (inString) emit(OTHER_PUNCT, pos + 1) else lexString(at(pos))
            else -> lexSymbol(inString = true)
          }
        }
        if (at(pos) == '}') emit(RCURLY, pos + 1)
      }
      at(pos).isLetterOrDigit() || at(pos) == '_' -> emit(IDENTIFIER, wordEnd(pos))
    }
  }

  private fun lexString(quote: Char) {
    emit(QUOTE, pos + 1)
    var partStart = pos
    fun flushPart() {
      if (pos > partStart) {
        val end = pos
        // emit starts a token at pos, so pos is rewound to the part start first and emit then
        // moves it back to end.
        pos = partStart
        emit(STRING_PART, end)
      }
    }
    while (pos < bufferEnd) {
      val c = buffer[pos]
      when {
        c == quote -> {
          flushPart()
          emit(QUOTE, pos + 1)
          return
        }
        // An unterminated string stops at the line end without a closing QUOTE.
        c == '\n' -> break
        // Skips the next character, so an escaped quote or newline does not end the string.
        // Clamped at the buffer end.
        c == '\\' || c == escape -> pos = minOf(pos + 2, bufferEnd)
        // Variables are split out only in double quotes, and only before '{', a letter, a digit or
        // '_'.
        c == '$' && quote == '"' && (at(pos + 1) == '{' || at(pos + 1).isLetterOrDigit() || at(pos + 1) == '_') -> {
          flushPart()
          lexVariable(inString = true)
          partStart = pos
        }
        else -> pos++
      }
    }
    flushPart()
  }

  /** `<<` and an optional `-`, then a word, bare or quoted: the start of a heredoc. */
  private fun heredocStart(): Boolean {
    val stripTabs = at(pos + 2) == '-'
    val nameStart = pos + if (stripTabs) 3 else 2
    val quote = at(nameStart).takeIf { it == '"' || it == '\'' }
    val wordStart = if (quote != null) nameStart + 1 else nameStart
    val wordEnd = wordEnd(wordStart)
    // An empty name or an unmatched quote emits nothing, and "<<" falls through to the operator
    // branches.
    if (wordEnd == wordStart || quote != null && at(wordEnd) != quote) return false
    // For `<<-"EOF"` the tag is "<<-", the start marker is "\"EOF\"" and the pending name is EOF.
    emit(HEREDOC_MARKER_TAG, nameStart)
    emit(HEREDOC_MARKER_START, if (quote != null) wordEnd + 1 else wordEnd)
    pendingHeredocs += buffer.substring(wordStart, wordEnd) to stripTabs
    return true
  }

  /** The lines of the pending heredocs, each up to its end marker line, after the instruction's line. */
  private fun lexHeredocBodies() {
    for ((name, stripTabs) in pendingHeredocs) {
      while (pos < bufferEnd) {
        val end = lineEnd(pos)
        val line = buffer.substring(pos, end)
        // The whole line must equal the name; with "<<-", leading tabs are ignored first.
        if ((if (stripTabs) line.trimStart('\t') else line) == name) {
          emit(HEREDOC_MARKER_END, end)
          if (pos < bufferEnd) emit(TokenType.WHITE_SPACE, pos + 1)
          break
        }
        // Each content token includes its newline. Without an end marker, the body runs to the end
        // of the buffer.
        emit(HEREDOC_CONTENT, minOf(end + 1, bufferEnd))
      }
    }
    pendingHeredocs.clear()
  }

  private companion object {
    val KEYWORDS: Map<String, IElementType> = listOf(ADD, ARG, CMD, COPY, ENTRYPOINT, ENV, EXPOSE, FROM, HEALTHCHECK, LABEL,
                                                      MAINTAINER, ONBUILD, RUN, SHELL, STOPSIGNAL, USER, VOLUME, WORKDIR)
      .associateBy { it.toString() }
    /**
     * A '#', a name of letters, '=', and a value without spaces, which may be empty.
     */
    val DIRECTIVE = Regex("#\\s*([a-zA-Z]+)\\s*=\\s*(\\S*)\\s*")
    val COMPOSITE_OPERATORS = listOf(":-", ":+", ":?", "&&", "||", "##", "%%")
    const val SIMPLE_OPERATORS = "-+?*%#!&|<>^"
    val SINGLE_CHARS = mapOf('=' to ASSIGN, ',' to COMMA, '.' to DOT, '[' to LBRACKET, ']' to RBRACKET, '(' to LPAREN,
                             ')' to RPAREN, '{' to LCURLY, '}' to RCURLY)
  }
}
