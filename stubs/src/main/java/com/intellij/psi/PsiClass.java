// Stands in for the IDE's Java class element: its qualified name.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiClass {
  @Nullable String getQualifiedName();
}
