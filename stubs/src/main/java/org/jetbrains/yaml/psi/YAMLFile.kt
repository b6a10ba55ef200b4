// Stands in for the YAML plug-in's file: the text, parsed by SnakeYAML into documents (or an error
// element where the text is not YAML), parsed again after each change.
package org.jetbrains.yaml.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl
import org.jetbrains.yaml.psi.impl.YAMLTreeBuilder

class YAMLFile(private val project: Project, private val virtualFile: VirtualFile?, text: String) :
  YAMLPsiElementImpl(YAMLElementTypes.FILE, TextRange(0, 0), emptyList()), PsiFile {
  private var content: String = text

  init {
    setChildren(YAMLTreeBuilder(content).build())
  }

  val documents: List<YAMLDocument> get() = children.filterIsInstance<YAMLDocument>()

  override fun getProject(): Project = project
  override fun getVirtualFile(): VirtualFile? = virtualFile
  override fun getName(): String = virtualFile?.name ?: "dummy.yaml"
  override fun getContainingFile(): PsiFile = this
  override fun getText(): String = content
  override fun getTextRange(): TextRange = TextRange(0, content.length)

  /** Puts the text in place of the range and parses the file again; returns the element now at that range. */
  fun replaceText(range: TextRange, text: String): PsiElement {
    content = content.replaceRange(range.startOffset, range.endOffset, text)
    // Every change rebuilds all elements; in the plugin, elements outside the change stay valid.
    setChildren(YAMLTreeBuilder(content).build())
    val newRange = TextRange(range.startOffset, range.startOffset + text.length)
    return generateSequence(listOf<PsiElement>(this)) { level -> level.flatMap { it.children.toList() }.ifEmpty { null } }
      .flatten().lastOrNull { it.textRange == newRange } ?: this
  }
}
