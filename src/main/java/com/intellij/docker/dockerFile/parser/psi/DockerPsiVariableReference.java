package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/** A variable reference, $NAME or ${NAME...}. */
public interface DockerPsiVariableReference extends DockerPsiCompositeElement {
  /** The variable's name, null for a bare "$" or "${}". */
  @Nullable
  PsiElement getReferencedName();
}
