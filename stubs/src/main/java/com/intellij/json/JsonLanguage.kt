// Stand-in for the IDE's JSON plug-in (com.intellij.json.JsonLanguage): the language, whose parser
// definition registers itself as the plug-in's descriptor would. JSON with comments is accepted.
package com.intellij.json

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions

object JsonLanguage : Language("JSON") {
  init {
    LanguageParserDefinitions.INSTANCE.register(this, JsonParserDefinition())
  }
}
