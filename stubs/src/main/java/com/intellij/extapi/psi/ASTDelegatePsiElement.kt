// Stand-in for the IDE platform's node-backed PSI base: every PSI query is answered from the node
// (the tree links through PsiElement's defaults).
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.tree.IElementType

abstract class ASTDelegatePsiElement : PsiElement {
  abstract override fun getNode(): ASTNode

  override fun getParent(): PsiElement? = node.treeParent?.psi

  /** The PSI of the composite children; tokens are left out. */
  override fun getChildren(): Array<PsiElement> =
    node.getChildren(null).filter { it is CompositeElement }.map { it.psi }.toTypedArray()

  override fun getContainingFile(): PsiFile? {
    var element: PsiElement? = this
    while (element != null && element !is PsiFile) element = element.parent
    return element as PsiFile?
  }

  override fun getProject(): Project = containingFile!!.project

  /** This PSI is built once from its file's text, and is not edited. */
  override fun replace(newElement: PsiElement): PsiElement = throw UnsupportedOperationException("replace in $this")

  override fun getTextRange(): TextRange = node.textRange
  override fun getText(): String = node.text

  protected fun <T> findChildByClass(clazz: Class<T>): T? = children.firstNotNullOfOrNull { if (clazz.isInstance(it)) clazz.cast(it) else null }

  protected fun findChildByType(type: IElementType): PsiElement? = node.findChildByType(type)?.psi

  override fun toString(): String = "${javaClass.simpleName}(${node.elementType})"
}
