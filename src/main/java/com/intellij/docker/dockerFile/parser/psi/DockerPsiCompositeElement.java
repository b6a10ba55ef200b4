package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

/** A Dockerfile PSI node made of other nodes. */
public interface DockerPsiCompositeElement extends PsiElement {
}
