// Stand-in for the IDE platform's parser definition registry; the host registers each language's
// definition, as a plug-in's descriptor would.
package com.intellij.lang

import java.util.concurrent.ConcurrentHashMap

class LanguageParserDefinitions private constructor() {
  private val definitions = ConcurrentHashMap<Language, ParserDefinition>()

  fun register(language: Language, definition: ParserDefinition) {
    definitions[language] = definition
  }

  fun forLanguage(language: Language): ParserDefinition? = definitions[language]

  companion object {
    @JvmField val INSTANCE = LanguageParserDefinitions()
  }
}
