// Stands in for the IDE's PSI file: the root element of a parsed file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  /** Null for a file made from text only. */
  @Nullable VirtualFile getVirtualFile();

  String getName();
}
