/*
 * A composite element whose declared name may be null, for instance when the stage has no name.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface DockerFileFromStageDeclaration extends DockerPsiCompositeElement {
  @Nullable
  PsiElement getDeclaredName();
}
