// Stands in for the IDE's patterns of Java elements.
package com.intellij.patterns

object PsiJavaPatterns {
  @JvmStatic
  fun psiClass(): PsiClassPattern = PsiClassPattern()

  @JvmStatic
  fun psiMethod(): PsiMethodPattern = PsiMethodPattern()
}
