// Stand-in for the IDE platform's PSI tree queries.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement

object PsiTreeUtil {
  /** The nearest strict ancestor of the given class. */
  @JvmStatic fun <T : PsiElement> getParentOfType(element: PsiElement?, clazz: Class<T>): T? {
    var parent = element?.parent
    while (parent != null && !clazz.isInstance(parent)) parent = parent.parent
    return parent?.let(clazz::cast)
  }

  @JvmStatic fun <T : PsiElement> getChildrenOfTypeAsList(element: PsiElement?, clazz: Class<T>): List<T> =
    generateSequence(element?.firstChild) { it.nextSibling }.filter(clazz::isInstance).map(clazz::cast).toList()

  @JvmStatic fun hasErrorElements(element: PsiElement): Boolean =
    element is PsiErrorElement || generateSequence(element.firstChild) { it.nextSibling }.any(::hasErrorElements)
}
