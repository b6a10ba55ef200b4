// Stand-in for the IDE platform's built-in token types.
package com.intellij.psi

import com.intellij.psi.tree.IElementType

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE", null)
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER", null)
  @JvmField val ERROR_ELEMENT = IElementType("ERROR_ELEMENT", null)
}
