// Stands in for the IDE's pattern of a Java method.
package com.intellij.patterns

import com.intellij.psi.PsiMethod

class PsiMethodPattern : ObjectPattern<PsiMethod, PsiMethodPattern>(PsiMethod::class.java) {
  fun withParameterCount(count: Int): PsiMethodPattern = with { it.parameterCount == count }

  fun definedInClass(qualifiedName: String): PsiMethodPattern = with { it.containingClass?.qualifiedName == qualifiedName }
}
