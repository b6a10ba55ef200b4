// Stand-in for the IDE platform's token set: a set of element types.
package com.intellij.psi.tree

class TokenSet private constructor(private val set: Set<IElementType>) {
  operator fun contains(type: IElementType?): Boolean = type in set

  override fun toString(): String = set.toString()

  companion object {
    @JvmField val WHITE_SPACE = TokenSet(setOf(com.intellij.psi.TokenType.WHITE_SPACE))

    @JvmStatic fun create(vararg types: IElementType): TokenSet = TokenSet(types.toSet())
  }
}
