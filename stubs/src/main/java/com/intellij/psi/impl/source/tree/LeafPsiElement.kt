// Stand-in for the IDE platform's leaf PSI: the PSI of a token.
package com.intellij.psi.impl.source.tree

import com.intellij.extapi.psi.ASTDelegatePsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType

/**
 * Wraps a separate tree node, unlike the IDE's LeafPsiElement, which is itself the leaf node.
 */
open class LeafPsiElement(private val leaf: ASTNode) : ASTDelegatePsiElement() {
  override fun getNode(): ASTNode = leaf

  val elementType: IElementType get() = leaf.elementType
}

class PsiWhiteSpaceImpl(leaf: ASTNode) : LeafPsiElement(leaf), PsiWhiteSpace

class PsiCommentImpl(leaf: ASTNode) : LeafPsiElement(leaf), PsiComment

class PsiErrorElementImpl(private val composite: CompositeElement) : ASTDelegatePsiElement(), PsiErrorElement {
  override fun getNode(): ASTNode = composite
  override fun getErrorDescription(): String = composite.errorDescription.orEmpty()
}
