/*
 * A common base for the Dockerfile PSI classes: ASTWrapperPsiElement keeps the AST node and
 * supplies the child lookups that subclasses call, such as findChildByType and findChildByClass.
 */
package com.intellij.docker.dockerFile.parser.psi.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCompositeElement;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/** The base of the Dockerfile PSI node classes. */
public class DockerPsiCompositeElementImpl extends ASTWrapperPsiElement implements DockerPsiCompositeElement {

  public DockerPsiCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
