// Stands in for the IDE's platform data keys (those of the common keys included).
package com.intellij.openapi.actionSystem

import com.intellij.psi.PsiFile

object PlatformDataKeys {
  @JvmField val PSI_FILE: DataKey<PsiFile> = CommonDataKeys.PSI_FILE
}
