// Stands in for the IDE's UAST reference registration helpers.
package com.intellij.psi

import com.intellij.patterns.ElementPattern
import org.jetbrains.uast.UElement

fun PsiReferenceRegistrar.registerUastReferenceProvider(pattern: ElementPattern<out UElement>, provider: UastReferenceProvider) {
  registerUastProvider(pattern, provider)
}

fun <T : UElement> uastReferenceProvider(cls: Class<T>, provider: (T, PsiElement) -> Array<PsiReference>): UastReferenceProvider =
  object : UastReferenceProvider(cls) {
    override fun getReferencesByElement(element: UElement, context: PsiElement): Array<PsiReference> = provider(cls.cast(element), context)
  }
