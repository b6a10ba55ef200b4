// Stands in for the IDE's reference registrar: the providers registered with their patterns. The host
// asks it for the references of a UAST element (a string literal of Java or Kotlin code).
package com.intellij.psi

import com.intellij.patterns.ElementPattern
import org.jetbrains.uast.UElement

class PsiReferenceRegistrar {
  private val uastProviders = mutableListOf<Pair<ElementPattern<out UElement>, UastReferenceProvider>>()

  fun registerUastProvider(pattern: ElementPattern<out UElement>, provider: UastReferenceProvider) {
    uastProviders += pattern to provider
  }

  /** The references every provider whose pattern accepts the element gives, with the element's source as context. */
  fun getReferencesByElement(element: UElement): Array<PsiReference> {
    val context = element.sourcePsi ?: return PsiReference.EMPTY_ARRAY
    return uastProviders
      .filter { (pattern, provider) -> provider.supportedUElementType.isInstance(element) && pattern.accepts(element) }
      .flatMap { (_, provider) -> provider.getReferencesByElement(element, context).toList() }
      .toTypedArray()
  }
}
