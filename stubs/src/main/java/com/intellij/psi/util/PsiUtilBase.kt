// Stand-in for the IDE platform's PSI utilities.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object PsiUtilBase {
  /** The token at offset, or the file itself where there is none. */
  @JvmStatic fun getElementAtOffset(file: PsiFile, offset: Int): PsiElement = file.findElementAt(offset) ?: file
}
