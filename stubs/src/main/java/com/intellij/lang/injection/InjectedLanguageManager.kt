// Stands in for the IDE's injected-language manager. The stand-in injects no language into another,
// so no element has an injection host.
package com.intellij.lang.injection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost

class InjectedLanguageManager(@Suppress("unused") private val project: Project) {
  /**
   * Always null in this stub; the platform returns the host of an injected fragment.
   */
  fun getInjectionHost(element: PsiElement): PsiLanguageInjectionHost? = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): InjectedLanguageManager = project.getService(InjectedLanguageManager::class.java)
  }
}
