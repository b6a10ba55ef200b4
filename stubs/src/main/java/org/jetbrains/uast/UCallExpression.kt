// Stands in for UAST's call: method or constructor, its arguments, the method it resolves to.
package org.jetbrains.uast

import com.intellij.psi.PsiMethod

interface UCallExpression : UExpression {
  val kind: UastCallKind
  val methodName: String?
  val valueArguments: List<UExpression>

  fun resolve(): PsiMethod?
}
