// Stands in for the IDE's run line marker contributor: the gutter icon, tooltip and actions of an element.
package com.intellij.execution.lineMarker

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import javax.swing.Icon

abstract class RunLineMarkerContributor {
  class Info(val icon: Icon?, val actions: Array<AnAction>, val tooltipProvider: ((PsiElement) -> String)?)

  abstract fun getInfo(element: PsiElement): Info?
}
