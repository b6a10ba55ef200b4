// Stands in for the IDE's pattern of a Java class.
package com.intellij.patterns

import com.intellij.psi.PsiClass

class PsiClassPattern : ObjectPattern<PsiClass, PsiClassPattern>(PsiClass::class.java) {
  fun withQualifiedName(name: ElementPattern<String>): PsiClassPattern = with { name.accepts(it.qualifiedName) }
}
