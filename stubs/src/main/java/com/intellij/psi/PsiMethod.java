// Stands in for the IDE's Java method element: its name, parameter count and class.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiMethod {
  @NotNull String getName();

  int getParameterCount();

  @Nullable PsiClass getContainingClass();
}
