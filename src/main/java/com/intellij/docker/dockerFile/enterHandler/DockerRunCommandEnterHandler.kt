/*
 * Handles the Enter key inside Dockerfile RUN commands, including shell code injected into them,
 * by breaking the line with a backslash continuation and indenting the new line. preprocessEnter
 * first finds the RUN command around the caret, then derives an indent width from its first two
 * children. It then chooses what to insert from where the caret sits relative to the command's
 * range and whether the text before the caret already ends with a backslash. It returns Stop after
 * editing the document itself and Continue to leave Enter to the default handler. Private
 * companion extensions walk the PSI tree for these checks.
 */
package com.intellij.docker.dockerFile.enterHandler

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.utils.findInjectionHost
import com.intellij.docker.dockerFile.utils.isInjectedToDockerFile
import com.intellij.docker.dockerFile.utils.isShellElement
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.psi.util.PsiUtilBase

class DockerRunCommandEnterHandler : EnterHandlerDelegate {

  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): EnterHandlerDelegate.Result {
    // Only Dockerfiles, or fragments injected into one, are handled; any other file gets default
    // Enter.
    if (file !is DockerPsiFile && !file.isInjectedToDockerFile()) {
      return EnterHandlerDelegate.Result.Continue
    }
    val curElement = PsiUtilBase.getElementAtOffset(file, caretOffset.get())
    val curElementIsShellElement = curElement.isShellElement()

    // A shell element reaches its RUN command through the injection host; otherwise the command is
    // the element's parent or its previous non-whitespace sibling.
    val runCommand: PsiLanguageInjectionHost = if (curElementIsShellElement) {
      curElement.findInjectionHost() as? DockerFileRunCommand ?: return EnterHandlerDelegate.Result.Continue
    }
    else {
      // caret maybe at the beginning of line with a comment then findInjectionHost() does not help us
      val sibling = curElement.parent as? DockerFileRunCommand ?: curElement.prevSiblingIgnoringWhitespace() as? DockerFileRunCommand
      sibling ?: return EnterHandlerDelegate.Result.Continue
    }

    // These helpers read the live document rather than PSI, so they see the whitespace deletion
    // made further down.
    fun lineTextAtOffset(): String {
      val lineIndex = editor.document.getLineNumber(caretOffset.get())
      return editor.document.immutableCharSequence.subSequence(editor.document.getLineStartOffset(lineIndex), editor.document.getLineEndOffset(lineIndex)).toString()
    }

    fun lineTextFromStartTo(offset: Int): String {
      val lineIndex = editor.document.getLineNumber(offset)
      val startOffset = editor.document.getLineStartOffset(lineIndex)
      return editor.document.immutableCharSequence.subSequence(startOffset, offset).toString()
    }

    // Drops at most one trailing space, and only when the predicate holds.
    fun String.removeSuffixIf(value: String, predicate: () -> Boolean): String =
      if (predicate.invoke()) {
        this.removeSuffix(value)
      } else {
        this
      }

    fun normalizedLineTextFromStartToCaretOffset(): String {
      return lineTextFromStartTo(caretOffset.get()).removeSuffixIf(" ") { curElementIsShellElement }
    }

    // By default the text is trimmed first, so a backslash followed by spaces still counts.
    fun String.endsWithSlash(trim: Boolean = true) = if (trim) this.trim().endsWith("\\") else this.endsWith("\\")

    var lineText = lineTextAtOffset()
    lineText = lineText.removeSuffixIf(" ") { curElementIsShellElement }
    // If the first child is "RUN" and the next is a single space, indentSize is 4, so continuation
    // lines start under the command text.
    val indentSize = runCommand.firstChild.textLength + runCommand.firstChild.nextSibling.textLength

    // special case when caret is exactly on the first empty line RUN a \<caret>
    if (lineText.isBlank() && lineText.length >= indentSize) {
      val backSlash = runCommand.tryFindNextBackslash()
      if (backSlash != null) {
        editor.document.replaceString(backSlash.startOffset, caretOffset.get(), "\n\n")
        // The replacement can shorten the document below the stored caret offset, so the offset is
        // clamped to the document length.
        if (caretOffset.get() > editor.document.textLength) {
          caretOffset.set(editor.document.textLength)
        }
        return EnterHandlerDelegate.Result.Stop
      }
      return EnterHandlerDelegate.Result.Continue
    }

    // Lines shorter than the indent are left to default Enter.
    if (lineText.length < indentSize) {
      return EnterHandlerDelegate.Result.Continue
    }

    var toInsert: String? = null

    // For shell elements the range comes from the root of the element's own tree.
    val startOfRun = if (curElementIsShellElement) {
      curElement.findTopmostParent().startOffset
    }
    else {
      runCommand.startOffset
    }
    // -1 leaves out the last character of the topmost parent
    val endOfRun = if (curElementIsShellElement) {
      curElement.findTopmostParent().endOffset - 1
    }
    else {
      // The end of the RUN command itself; a caret at or after it falls through to the multiline
      // branch instead.
      runCommand.endOffset
    }
    // With the caret exactly at the start, toInsert stays null and the method returns Continue.
    if (startOfRun == caretOffset.get()) {

    }
    else if (endOfRun > caretOffset.get()) {
      val element = PsiUtilBase.getElementAtOffset(file, caretOffset.get())
      if (element is PsiWhiteSpace) {
        // Whitespace under the caret with no backslash is deleted, and the caret moves back to the
        // previous sibling's end so the continuation follows the text directly.
        if (!element.text.contains("\\")) {

          caretOffset.set(element.prevSibling.endOffset)
          editor.document.replaceString(element.startOffset, element.endOffset, "")
        }
      }

      // If the text before the caret ends with a backslash, only a newline is added; if it ends
      // with a space, a backslash and newline; otherwise a space, a backslash and a newline. For
      // "RUN apt update" the result is " \\\n" plus four spaces.
      toInsert = if (normalizedLineTextFromStartToCaretOffset().endsWithSlash()) {
        "\n"
      }
      else if (normalizedLineTextFromStartToCaretOffset().endsWith(" ")) {
        "\\\n"
      }
      else {
        " \\\n"
      }
    }
    else {
      // multiline RUN command
      if (!runCommand.isMultiLine()) {
        // A single-line command gets a break only when the line already ends with a backslash;
        // otherwise toInsert is null and default Enter runs.
        toInsert = if (normalizedLineTextFromStartToCaretOffset().endsWithSlash()) "\n" else null
      }
      else {
        toInsert = if (normalizedLineTextFromStartToCaretOffset().endsWithSlash()) {
          "\n"
        }
        else if (normalizedLineTextFromStartToCaretOffset().endsWith(" ")) {
          "\\\n"
        }
        else {
          " \\\n"
        }
      }
    }

    if (toInsert != null) {
      // The caret model is moved past the break and indent, and Stop keeps the default handler
      // from adding another newline.
      editor.document.insertString(caretOffset.get(), toInsert + " ".repeat(indentSize))
      editor.caretModel.moveToOffset(caretOffset.get() + toInsert.length + indentSize)
      return EnterHandlerDelegate.Result.Stop
    }

    return EnterHandlerDelegate.Result.Continue
  }

  companion object {

    /**
     * Follows parent links until null and returns the root of the tree.
     */
    private fun PsiElement.findTopmostParent(): PsiElement {
      var answer = this
      var parent = answer.parent
      while (parent != null) {
        answer = parent
        parent = answer.parent
      }
      return answer
    }

    /**
     * Scans only the consecutive whitespace siblings after the host; a non-whitespace sibling ends
     * the search with null.
     */
    private fun PsiLanguageInjectionHost.tryFindNextBackslash(): PsiElement? {
      var next: PsiElement? = nextSibling
      while (next is PsiWhiteSpace) {
        if (next.text == "\\\n") {
          return next;
        }
        next = next.nextSibling;
      }
      return null
    }

    private fun PsiElement.isMultiLine(): Boolean {
      val text = this.text
      val lines = text.lines().size
      // A single line still counts as multi-line when, after trimming, it ends with "&&".
      return lines > 1 || (lines == 1 && this.text.trim().endsWith("&&"))
    }

    /**
     * Returns null when only whitespace, or nothing, precedes the element.
     */
    private fun PsiElement.prevSiblingIgnoringWhitespace(): PsiElement? {
      var sibling = prevSibling
      while (sibling is PsiWhiteSpace) {
        sibling = sibling.prevSibling
      }
      return sibling
    }
  }
}
