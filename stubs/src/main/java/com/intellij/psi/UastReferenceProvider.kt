// Stands in for the IDE's UAST reference provider: the references of a UAST element, given the PSI
// element (the injection host) they are in.
package com.intellij.psi

import org.jetbrains.uast.UElement

abstract class UastReferenceProvider(val supportedUElementType: Class<out UElement>) {
  abstract fun getReferencesByElement(element: UElement, context: PsiElement): Array<PsiReference>
}
