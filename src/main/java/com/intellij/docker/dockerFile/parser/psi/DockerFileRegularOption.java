/*
 * A composite element whose option name may be null when the option has no name token.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface DockerFileRegularOption extends DockerPsiCompositeElement {
  @Nullable
  PsiElement getOptionName();
}
