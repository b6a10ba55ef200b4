// Stands in for the IDE's PSI tree helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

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
}
