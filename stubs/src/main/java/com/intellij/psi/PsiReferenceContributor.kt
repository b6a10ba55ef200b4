// Stands in for the IDE's reference contributor: registers reference providers with the registrar.
package com.intellij.psi

abstract class PsiReferenceContributor {
  abstract fun registerReferenceProviders(registrar: PsiReferenceRegistrar)
}
