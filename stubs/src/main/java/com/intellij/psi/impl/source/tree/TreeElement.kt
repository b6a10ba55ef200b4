// Stand-in for the IDE platform's tree nodes: composites and leaves built by the PSI builder, each
// making its PSI on first use through the file's parser definition.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Each node keeps the absolute start it was built with, unlike the IDE's nodes, which work out
 * their offset from their place in the tree.
 */
abstract class TreeElement(private val type: IElementType, private val start: Int) : ASTNode {
  private var parent: CompositeElement? = null
  private var next: TreeElement? = null
  private var prev: TreeElement? = null
  private var psiElement: PsiElement? = null

  override fun getElementType(): IElementType = type
  override fun getStartOffset(): Int = start
  override fun getTextLength(): Int = text.length
  override fun getTextRange(): TextRange = TextRange(start, start + textLength)
  override fun getTreeParent(): CompositeElement? = parent
  override fun getTreeNext(): TreeElement? = next
  override fun getTreePrev(): TreeElement? = prev

  override fun getPsi(): PsiElement = psiElement ?: createPsi(definition()).also { psiElement = it }

  fun setPsi(psi: PsiElement) {
    psiElement = psi
  }

  protected abstract fun createPsi(definition: ParserDefinition): PsiElement

  private fun definition(): ParserDefinition {
    var node: TreeElement = this
    while (true) node = node.parent ?: return (node as FileElement).definition
  }

  internal fun link(parent: CompositeElement, prev: TreeElement?) {
    this.parent = parent
    this.prev = prev
    prev?.next = this
  }

  override fun toString(): String = "$type$textRange"
}

open class CompositeElement(type: IElementType, start: Int) : TreeElement(type, start) {
  private val children = ArrayList<TreeElement>()
  /**
   * Joins the children's text once, on first use, and keeps it, unlike the IDE's composite, whose
   * text follows its current children.
   */
  private val joinedText by lazy { children.joinToString("") { it.text } }

  /** The message of an error element. */
  var errorDescription: String? = null

  override fun getText(): String = joinedText
  override fun getFirstChildNode(): TreeElement? = children.firstOrNull()
  override fun getLastChildNode(): TreeElement? = children.lastOrNull()

  fun addChild(child: TreeElement) {
    child.link(this, children.lastOrNull())
    children.add(child)
  }

  override fun createPsi(definition: ParserDefinition): PsiElement =
    if (elementType == TokenType.ERROR_ELEMENT) PsiErrorElementImpl(this) else definition.createElement(this)
}

/** The root node of a file; its PSI is the file, which sets it. */
class FileElement(type: IElementType, val definition: ParserDefinition) : CompositeElement(type, 0) {
  override fun createPsi(definition: ParserDefinition): PsiElement = error("The file's PSI is set by the file")
}

class LeafElement(type: IElementType, start: Int, private val leafText: String) : TreeElement(type, start) {
  override fun getText(): String = leafText
  override fun getFirstChildNode(): TreeElement? = null
  override fun getLastChildNode(): TreeElement? = null

  override fun createPsi(definition: ParserDefinition): PsiElement = when (elementType) {
    in definition.whitespaceTokens -> PsiWhiteSpaceImpl(this)
    in definition.commentTokens -> PsiCommentImpl(this)
    else -> LeafPsiElement(this)
  }
}
