// Stand-in for the IDE platform's PSI builder: lexes the whole text, hands the parser the tokens
// other than whitespace and comments, records its markers and builds the node tree from them.
// Whitespace and comments at a node's edges are left to the node around it.
package com.intellij.lang.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import com.intellij.lexer.Lexer
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.FileElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.tree.IElementType

/**
 * Markers are not checked for balance: one left neither done nor dropped fails with a
 * NullPointerException when the tree is built, where the platform's builder reports an unbalanced
 * tree.
 */
class PsiBuilderImpl(private val definition: ParserDefinition, lexer: Lexer, private val text: CharSequence) : PsiBuilder {
  private val types = ArrayList<IElementType>()
  private val starts = ArrayList<Int>()
  private var current = 0
  private val productions = ArrayList<Any>()

  init {
    lexer.start(text, 0, text.length, 0)
    while (true) {
      types += lexer.tokenType ?: break
      starts += lexer.tokenStart
      lexer.advance()
    }
    starts += text.length
    skipWhitespace()
  }

  private fun skippable(index: Int) = types[index] in definition.whitespaceTokens || types[index] in definition.commentTokens

  private fun skipWhitespace() {
    while (current < types.size && skippable(current)) current++
  }

  override fun getTokenType(): IElementType? = types.getOrNull(current)
  override fun getTokenText(): String? = if (eof()) null else text.substring(starts[current], starts[current + 1])
  override fun getCurrentOffset(): Int = starts[current]
  override fun eof(): Boolean = current >= types.size
  override fun rawLookup(steps: Int): IElementType? = types.getOrNull(current + steps)
  override fun rawTokenIndex(): Int = current

  override fun advanceLexer() {
    if (eof()) return
    current++
    skipWhitespace()
  }

  override fun mark(): PsiBuilder.Marker = StartMarker(current).also { productions += it }

  override fun error(message: String) = mark().error(message)

  private class DoneMarker(val start: StartMarker, val position: Int)

  private inner class StartMarker(val position: Int) : PsiBuilder.Marker {
    var type: IElementType? = null
    var message: String? = null
    var end = position

    override fun precede(): PsiBuilder.Marker = StartMarker(position).also { productions.add(productions.indexOf(this), it) }

    override fun drop() {
      productions.remove(this)
    }

    override fun rollbackTo() {
      current = position
      productions.subList(productions.indexOf(this), productions.size).clear()
    }

    override fun done(type: IElementType) {
      this.type = type
      end = current
      productions += DoneMarker(this, current)
    }

    override fun error(message: String) {
      this.message = message
      done(TokenType.ERROR_ELEMENT)
    }
  }

  private fun beforeWhitespace(position: Int, limit: Int): Int {
    var result = position
    while (result > limit && skippable(result - 1)) result--
    return result
  }

  /**
   * The first marker is the root: it covers the whole text, whitespace at both ends included. Another
   * node ends before the whitespace in front of its done position; an empty one stands there too.
   */
  override fun getTreeBuilt(): ASTNode {
    val root = productions.first() as StartMarker
    val stack = ArrayDeque<CompositeElement>()
    var raw = 0
    fun addLeaves(upTo: Int) {
      while (raw < upTo) {
        stack.last().addChild(LeafElement(types[raw], starts[raw], text.substring(starts[raw], starts[raw + 1])))
        raw++
      }
    }
    for (production in productions) {
      if (production is StartMarker) {
        if (production !== root) addLeaves(if (production.end == production.position) beforeWhitespace(production.position, 0) else production.position)
        val node = if (production === root) FileElement(production.type!!, definition)
                   else CompositeElement(production.type!!, starts[raw]).also { it.errorDescription = production.message }
        stack.lastOrNull()?.addChild(node)
        stack.addLast(node)
      }
      else {
        val done = production as DoneMarker
        val empty = done.position == done.start.position
        addLeaves(if (done.start === root) types.size else beforeWhitespace(done.position, if (empty) 0 else done.start.position))
        if (stack.size > 1) stack.removeLast()
      }
    }
    return stack.first()
  }
}
