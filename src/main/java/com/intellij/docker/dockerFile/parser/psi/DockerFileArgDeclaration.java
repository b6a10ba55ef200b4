/*
 * A composite element whose declared name is always present (non-null), while its value part may
 * be absent and is therefore nullable.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileArgDeclaration extends DockerPsiCompositeElement {
  @NotNull
  PsiElement getDeclaredName();

  @Nullable
  DockerFileAnyValue getAnyValue();
}
