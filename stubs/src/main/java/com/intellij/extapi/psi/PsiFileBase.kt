// Stand-in for the IDE platform's PSI file base: parses the view provider's text with the language's
// registered parser definition on first use, and again after its view provider's text changed.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.TreeElement

abstract class PsiFileBase(private val provider: FileViewProvider, private val fileLanguage: Language) : ASTDelegatePsiElement(), PsiFile {
  @Volatile private var parsed: ASTNode? = null
  private val root: ASTNode
    get() = parsed ?: synchronized(this) {
      parsed ?: run {
        val definition = LanguageParserDefinitions.INSTANCE.forLanguage(fileLanguage)
                         ?: error("No parser definition registered for $fileLanguage")
        val builder = PsiBuilderImpl(definition, definition.createLexer(project), provider.contents)
        definition.createParser(project).parse(definition.fileNodeType, builder).also { (it as TreeElement).setPsi(this) }
      }.also { parsed = it }
    }

  /** Drops the tree: the next query parses the view provider's text again. */
  fun onContentsChanged() {
    parsed = null
  }

  override fun getNode(): ASTNode = root
  /**
   * Null in this stub; the IDE gives the file's directory.
   */
  override fun getParent(): PsiElement? = null
  override fun getContainingFile(): PsiFile = this
  override fun getProject(): Project = provider.project
  override fun getLanguage(): Language = fileLanguage
  override fun getName(): String = provider.fileName
  /**
   * Always null in this stub, unlike the IDE's physical files.
   */
  override fun getVirtualFile(): VirtualFile? = null
  fun getViewProvider(): FileViewProvider = provider
  override fun accept(visitor: PsiElementVisitor) = visitor.visitFile(this)
}
