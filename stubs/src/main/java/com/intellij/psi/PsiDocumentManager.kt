// Stand-in for the IDE platform's PSI document manager: one in-memory document a file (made from the
// file's text on first use); committing a document parses its files again from its text.
package com.intellij.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

class PsiDocumentManager private constructor() {
  fun getDocument(file: PsiFile): Document = synchronized(documents) { documents.getOrPut(file) { DocumentImpl(file.text) } }

  fun getPsiFile(document: Document): PsiFile? = synchronized(documents) { documents.entries.firstOrNull { it.value === document }?.key }

  fun commitDocument(document: Document) {
    val file = getPsiFile(document) as? PsiFileBase ?: return
    file.getViewProvider().contents = document.text
    file.onContentsChanged()
  }

  companion object {
    private val documents = WeakHashMap<PsiFile, Document>()
    private val instance = PsiDocumentManager()

    /**
     * The project is ignored: every project shares one manager here, unlike the IDE, which keeps
     * one per project.
     */
    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = instance
  }
}
