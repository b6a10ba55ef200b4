// Stand-in for the IDE platform's token set: a set of element types.
package com.intellij.psi.tree

class TokenSet private constructor(private val set: Set<IElementType>) {
  val types: Array<IElementType> get() = set.toTypedArray()

  operator fun contains(type: IElementType?): Boolean = type != null && (this === ANY || type in set)

  override fun toString(): String = set.toString()

  companion object {
    @JvmField val EMPTY = TokenSet(emptySet())
    @JvmField val ANY = TokenSet(emptySet())
    @JvmField val WHITE_SPACE = TokenSet(setOf(com.intellij.psi.TokenType.WHITE_SPACE))

    @JvmStatic fun create(vararg types: IElementType): TokenSet = TokenSet(types.toSet())
    @JvmStatic fun orSet(vararg sets: TokenSet): TokenSet = TokenSet(sets.flatMapTo(LinkedHashSet()) { it.set })
    @JvmStatic fun andNot(a: TokenSet, b: TokenSet): TokenSet = TokenSet(a.set - b.set)
  }
}
