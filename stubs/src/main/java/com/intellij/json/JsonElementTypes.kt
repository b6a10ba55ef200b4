// Stand-in for the JSON plug-in's element types (com.intellij.json.JsonElementTypes): tokens and nodes.
package com.intellij.json

import com.intellij.psi.tree.IElementType

/**
 * LITERAL covers numbers, true, false and null; the plug-in types each separately.
 */
object JsonElementTypes {
  private fun type(name: String) = IElementType(name, JsonLanguage)

  @JvmField val L_CURLY = type("{")
  @JvmField val R_CURLY = type("}")
  @JvmField val L_BRACKET = type("[")
  @JvmField val R_BRACKET = type("]")
  @JvmField val COMMA = type(",")
  @JvmField val COLON = type(":")
  @JvmField val DOUBLE_QUOTED_STRING = type("DOUBLE_QUOTED_STRING")
  @JvmField val LITERAL = type("LITERAL")
  @JvmField val LINE_COMMENT = type("LINE_COMMENT")
  @JvmField val BLOCK_COMMENT = type("BLOCK_COMMENT")
  @JvmField val BAD_CHARACTER = type("BAD_CHARACTER")

  @JvmField val OBJECT = type("OBJECT")
  @JvmField val ARRAY = type("ARRAY")
  @JvmField val PROPERTY = type("PROPERTY")
  @JvmField val VALUE = type("VALUE")
}
