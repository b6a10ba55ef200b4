// Stands in for the IDE's PSI tree helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement

object PsiTreeUtil {
  /** The element and its descendants of the class, in document order. */
  @JvmStatic
  fun <T : PsiElement> collectElementsOfType(element: PsiElement?, vararg classes: Class<out T>): Collection<T> {
    val result = mutableListOf<T>()
    fun visit(e: PsiElement) {
      @Suppress("UNCHECKED_CAST")
      if (classes.any { it.isInstance(e) }) result += e as T
      e.children.forEach(::visit)
    }
    element?.let(::visit)
    return result
  }

  /** The nearest strict ancestor of the given class. */
  @JvmStatic fun <T : PsiElement> getParentOfType(element: PsiElement?, clazz: Class<T>): T? {
    var parent = element?.parent
    while (parent != null && !clazz.isInstance(parent)) parent = parent.parent
    return parent?.let(clazz::cast)
  }

  /** The direct children of the class, tokens included. */
  @JvmStatic fun <T : PsiElement> getChildrenOfTypeAsList(element: PsiElement?, clazz: Class<T>): List<T> =
    generateSequence(element?.firstChild) { it.nextSibling }.filter(clazz::isInstance).map(clazz::cast).toList()

  @JvmStatic fun hasErrorElements(element: PsiElement): Boolean =
    element is PsiErrorElement || generateSequence(element.firstChild) { it.nextSibling }.any(::hasErrorElements)
}
