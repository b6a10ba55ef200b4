/*
 * Offers command-line option completions for a caret position. The text is split into tokens by a
 * lexer, and the tokens before the caret are walked to decide one of three cases: the caret is
 * inside an option's argument, on a dash-prefixed word, or at a fresh position. Matching options
 * are passed with their display text to a suspend callback. The option set is built lazily from
 * the validator's handlers. When all options are offered, non-list options already in the text are
 * skipped.
 */
package com.intellij.docker.agent.cli.model

import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

/**
 * Helps to find command options corresponding to the current prefix.
 */
class CliCompletionHelper(private val validator: NormalizedCommandLine.CliValidator,
                          private val model: Map<String, DockerCliOption>) {
  companion object {
    fun String.isShortOpt(): Boolean = startsWith("-") && !startsWith("--")
  }

  /**
   * Returns the token whose end falls exactly at the end of the prefix, or an empty string when no
   * token ends there.
   */
  fun normalizePrefix(currentTextPrefix: String) : String {
    val lexer = ParametersListLexer(currentTextPrefix)
    while (lexer.nextToken()) {
      if (lexer.tokenEnd == currentTextPrefix.length) {
        return lexer.currentToken
      }
    }
    return ""
  }

  /**
   * Shows the other spelling of the option. For example, text "--detach" with short name "d" gives
   * "(-d)". The model description, looked up by long name, is appended after a space.
   */
  fun createElementDescription(option: Option, text: String): String {
    val optionText = if (!text.isShortOpt() && option.opt != null) {
      "(-${option.opt})"
    }
    else if (text.isShortOpt() && option.longOpt != null) {
      "(--${option.longOpt})"
    } else ""

    val description = model[option.longOpt]?.description?.let{" $it"} ?: ""

    return optionText + description
  }

  suspend fun addCompletionVariants(text: String, offset: Int, prefix: String, processor: suspend (opt: Option, elementText: String) -> Unit) {
    // Built only on first use, and without locking, because it is used on a single call path.
    val optionsDelegate = lazy(LazyThreadSafetyMode.NONE) {
      val options = Options()
      for (it in validator.handlers) {
        options.addOption(it.option)
      }
      options
    }

    if (text.isBlank()) {
      addAllOptions(text, optionsDelegate.value.options, processor)
      return
    }

    val lexer = ParametersListLexer(text)
    var argCount = 0
    // Only tokens starting at or before the offset are visited. argCount counts how many upcoming
    // tokens are still arguments of the last option. For example, after an option with one
    // argument, the next token is skipped as a value.
    while (lexer.nextToken() && offset >= lexer.tokenStart) {
      if (offset > lexer.tokenEnd) {
        if (argCount > 0) {
          argCount--
        }
        else {
          val token: String = lexer.currentToken
          if (token.startsWith("-")) {
            val option = optionsDelegate.value.getOption(token)
            if (option != null && !option.hasOptionalArg()) {
              if (option.args == Option.UNLIMITED_VALUES) {
                // Treats every later token as an argument, so completion stops for the rest of the
                // line.
                argCount = Int.MAX_VALUE
              }
              else if (option.args != Option.UNINITIALIZED) {
                argCount = option.args
              }
            }
          }
        }
      }
      else {
        // The caret lies within or right after this token. Names are offered only when the token
        // is not an argument, long names for "--" and short names for "-". Any other case offers
        // nothing.
        if (argCount == 0) {
          if (prefix.startsWith("--")) {
            optionsDelegate.value.options
              .filter { it.longOpt != null }
              .forEach { processor(it, "--" + it.longOpt) }
            return
          }
          else if (prefix.startsWith("-")) {
            optionsDelegate.value.options
              .filter { it.opt != null }
              .forEach { processor(it, "-" + it.opt) }
            return
          }
        }
        return
      }
    }

    if (argCount > 0) { // the current position is in the middle of an option param
      return
    }

    addAllOptions(text, optionsDelegate.value.options, processor)
  }

  private suspend fun addAllOptions(fieldText: String,
                                    options: Collection<Option>,
                                    processor: suspend (opt: Option, elementText: String) -> Unit) {
    for (it in options) {
      // Prefers the short name and uses the long name only when there is no short name.
      val text = if (it.opt != null) "-" + it.opt else if (it.opt == null && it.longOpt != null) "--" + it.longOpt else null
      if (text != null) addOption(fieldText, it, text, processor)
    }
  }

  private suspend fun addOption(fieldText: String, option: Option, elementText: String, processor: suspend (opt: Option, elementText: String) -> Unit) {
    if (isSingleton(option)) {
      if (!inText(option, fieldText)) {
        processor(option, elementText)
      }
    }
    else {
      processor(option, elementText)
    }
  }

  /**
   * An option counts as a singleton when some handler for it is not a ListHandler.
   */
  private fun isSingleton(option: Option): Boolean {
    return validator.handlers.asSequence()
      .filter { it !is CliParserBase.ListHandler }
      .map { it.option }
      .any { it == option }
  }

  /** Whether the text already holds this option, by its short or long name (also as "--name=value"). */
  private fun inText(option: Option, fieldText: String): Boolean {
    val lexer = ParametersListLexer(fieldText)
    while (lexer.nextToken()) {
      val token = lexer.currentToken
      if (option.opt != null && token == "-" + option.opt) return true
      if (option.longOpt != null && (token == "--" + option.longOpt || token.startsWith("--" + option.longOpt + "="))) return true
    }
    return false
  }
}
