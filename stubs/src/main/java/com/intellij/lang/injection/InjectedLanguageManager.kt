// Stand-in for the IDE platform's injected-language manager. This host injects no language into
// another's text, so no element has an injection host.
package com.intellij.lang.injection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost

class InjectedLanguageManager private constructor() {
  fun getInjectionHost(element: PsiElement): PsiLanguageInjectionHost? = null

  companion object {
    private val instance = InjectedLanguageManager()

    @JvmStatic fun getInstance(project: Project): InjectedLanguageManager = instance
  }
}
