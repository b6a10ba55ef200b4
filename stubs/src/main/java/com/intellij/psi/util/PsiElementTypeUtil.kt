// Stand-in for the IDE platform's `elementType` extension of PSI elements: the type of the element's node.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

val PsiElement.elementType: IElementType? get() = node?.elementType
