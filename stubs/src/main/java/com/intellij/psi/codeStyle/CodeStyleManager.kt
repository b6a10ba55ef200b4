// Stand-in for the IDE platform's code style manager, for bracketed languages such as JSON: in a range of
// a file's document, a line break after `{`, `[` and `,` and before `}`, `]` (two spaces a nesting level),
// one space after `:`, none elsewhere between tokens; whitespace next to comments stays. The document is
// committed after.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

class CodeStyleManager private constructor(private val project: Project) {
  fun reformatText(file: PsiFile, startOffset: Int, endOffset: Int) {
    val tokens = generateSequence(file.findElementAt(0)) { file.findElementAt(it.endOffset) }
      .filter { it !is PsiWhiteSpace }.toList()
    val edits = ArrayList<Triple<Int, Int, String>>()
    var depth = 0
    for ((previous, next) in tokens.zipWithNext()) {
      if (previous.text in OPENING) depth++
      val depthAtNext = if (next.text in CLOSING) depth - 1 else depth
      if (next.text in CLOSING) depth--
      if (next.startOffset < startOffset || previous.endOffset > endOffset) continue
      if (previous is PsiComment || next is PsiComment) continue
      val space = when {
        previous.text in OPENING && next.text in CLOSING -> ""
        previous.text in OPENING || previous.text == "," || next.text in CLOSING -> "\n" + "  ".repeat(depthAtNext)
        previous.text == ":" -> " "
        else -> ""
      }
      edits += Triple(previous.endOffset, next.startOffset, space)
    }
    val documentManager = PsiDocumentManager.getInstance(project)
    val document = documentManager.getDocument(file)
    for ((start, end, space) in edits.asReversed()) document.replaceString(start, end, space)
    documentManager.commitDocument(document)
  }

  companion object {
    private val OPENING = setOf("{", "[")
    private val CLOSING = setOf("}", "]")

    @JvmStatic fun getInstance(project: Project): CodeStyleManager = CodeStyleManager(project)
  }
}
