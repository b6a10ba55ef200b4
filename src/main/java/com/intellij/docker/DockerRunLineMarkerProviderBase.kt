package com.intellij.docker

import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * Base of the Docker run markers: a marker only on an element of a file on disk, whose actions are
 * made for that file.
 */
abstract class DockerRunLineMarkerProviderBase : RunLineMarkerContributor() {
  protected fun createInfo(
    element: PsiElement,
    icon: Icon,
    tooltip: (PsiElement, VirtualFile) -> String,
    actions: (VirtualFile) -> Array<AnAction>,
  ): Info? {
    // No marker for an element without a containing file, or whose file has no virtual file. This
    // is why tooltip and actions never get a null file.
    val virtualFile = element.containingFile?.virtualFile ?: return null
    return Info(icon, actions(virtualFile)) { tooltip(it, virtualFile) }
  }
}
