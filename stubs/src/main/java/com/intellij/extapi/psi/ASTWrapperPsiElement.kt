// Stand-in for the IDE platform's PSI over a composite node.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode

open class ASTWrapperPsiElement(private val astNode: ASTNode) : ASTDelegatePsiElement() {
  override fun getNode(): ASTNode = astNode
}
