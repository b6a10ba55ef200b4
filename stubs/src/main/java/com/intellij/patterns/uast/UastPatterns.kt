// Stands in for the IDE's UAST pattern factories.
package com.intellij.patterns.uast

import com.intellij.psi.PsiLanguageInjectionHost

fun callExpression(): UCallExpressionPattern = UCallExpressionPattern()

/** An expression whose source is an injection host (a string literal). */
fun injectionHostUExpression(): UExpressionPattern = UExpressionPattern().filter { it.sourcePsi is PsiLanguageInjectionHost }
