// Stands in for the IDE's pattern of a UAST call: its method name, the method it resolves to, or the
// class and argument count of a constructor call.
package com.intellij.patterns.uast

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.ObjectPattern
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UastCallKind

class UCallExpressionPattern : ObjectPattern<UCallExpression, UCallExpressionPattern>(UCallExpression::class.java) {
  fun withMethodName(name: String): UCallExpressionPattern = with { it.methodName == name }

  fun withAnyResolvedMethod(method: ElementPattern<PsiMethod>): UCallExpressionPattern = with { method.accepts(it.resolve()) }

  fun constructor(classPattern: ElementPattern<PsiClass>, parameterCount: Int): UCallExpressionPattern = with {
    it.kind == UastCallKind.CONSTRUCTOR_CALL && it.valueArguments.size == parameterCount && classPattern.accepts(it.resolve()?.containingClass)
  }
}
