// Stand-in for the IDE platform's node-backed PSI base: every PSI query is answered from the node.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.tree.IElementType

abstract class ASTDelegatePsiElement : PsiElement {
  abstract override fun getNode(): ASTNode

  override fun getParent(): PsiElement? = node.treeParent?.psi

  /** The PSI of the composite children; tokens are left out. */
  override fun getChildren(): Array<PsiElement> =
    node.getChildren(null).filter { it is CompositeElement }.map { it.psi }.toTypedArray()

  override fun getFirstChild(): PsiElement? = node.firstChildNode?.psi
  override fun getLastChild(): PsiElement? = node.lastChildNode?.psi
  override fun getNextSibling(): PsiElement? = node.treeNext?.psi
  override fun getPrevSibling(): PsiElement? = node.treePrev?.psi

  override fun getContainingFile(): PsiFile? {
    var element: PsiElement? = this
    while (element != null && element !is PsiFile) element = element.parent
    return element as PsiFile?
  }

  override fun getProject(): Project = containingFile!!.project

  /** This PSI is built once from its file's text, and is not edited. */
  override fun replace(newElement: PsiElement): PsiElement = throw UnsupportedOperationException("replace in $this")

  override fun getTextRange(): TextRange = node.textRange
  override fun getStartOffsetInParent(): Int = node.startOffset - (node.treeParent?.startOffset ?: 0)
  override fun getTextLength(): Int = node.textLength
  override fun getText(): String = node.text
  override fun findElementAt(offset: Int): PsiElement? = node.findLeafElementAt(offset)?.psi

  override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

  override fun acceptChildren(visitor: PsiElementVisitor) {
    var child = firstChild
    while (child != null) {
      child.accept(visitor)
      child = child.nextSibling
    }
  }

  protected fun <T> findChildByClass(clazz: Class<T>): T? = children.firstNotNullOfOrNull { if (clazz.isInstance(it)) clazz.cast(it) else null }

  protected fun findChildByType(type: IElementType): PsiElement? = node.findChildByType(type)?.psi

  override fun toString(): String = "${javaClass.simpleName}(${node.elementType})"
}
