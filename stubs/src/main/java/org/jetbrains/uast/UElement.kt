// Stands in for UAST's element: the source PSI and the parent in the UAST tree.
package org.jetbrains.uast

import com.intellij.psi.PsiElement

interface UElement {
  val sourcePsi: PsiElement?
  val uastParent: UElement?
}
