/*
 * Gives a parsed AST node the DockerFileVariableRefPostProcessing PSI type, adding no members, so
 * DockerPsiCompositeElementImpl and ASTWrapperPsiElement supply every query.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefPostProcessing;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileVariableRefPostProcessingImpl extends DockerPsiCompositeElementImpl implements DockerFileVariableRefPostProcessing {

  public DockerFileVariableRefPostProcessingImpl(@NotNull ASTNode node) {
    super(node);
  }
}
