// Stand-in for the IDE platform's built-in token types.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.psi.tree.IElementType

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE", Language.ANY)
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER", Language.ANY)
  @JvmField val ERROR_ELEMENT = IElementType("ERROR_ELEMENT", Language.ANY)
}
