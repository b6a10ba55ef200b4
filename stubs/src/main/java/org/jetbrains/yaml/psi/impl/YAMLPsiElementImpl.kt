// Stands in for the YAML plug-in's PSI base: an element of a YAML file is its own tree node, with a
// text range in the file and its children.
package org.jetbrains.yaml.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Each element is its own node here; the plug-in's PSI wraps a separate ASTNode.
 */
open class YAMLPsiElementImpl(private val type: IElementType, private val range: TextRange, children: List<PsiElement?>) : PsiElement, ASTNode {
  private var parentElement: PsiElement? = null
  private var childList: List<PsiElement> = emptyList()

  init {
    setChildren(children)
  }

  protected fun setChildren(children: List<PsiElement?>) {
    childList = children.filterNotNull().onEach { (it as YAMLPsiElementImpl).parentElement = this }
  }

  override fun getProject(): Project = containingFile.project
  override fun getNode(): ASTNode = this
  override fun getPsi(): PsiElement = this
  override fun getElementType(): IElementType = type
  override fun getParent(): PsiElement? = parentElement
  override fun getChildren(): Array<PsiElement> = childList.toTypedArray()
  override fun getContainingFile(): PsiFile = generateSequence<PsiElement>(this) { it.parent }.last() as PsiFile
  override fun getTextRange(): TextRange = range
  override fun getTextLength(): Int = range.length
  override fun getText(): String = range.substring(containingFile.text)

  /**
   * Unlike IntelliJ, replace copies only newElement's text and reparses the file.
   */
  override fun replace(newElement: PsiElement): PsiElement = (containingFile as YAMLFile).replaceText(textRange, newElement.text)

  override fun toString(): String = "$type$textRange"
}
