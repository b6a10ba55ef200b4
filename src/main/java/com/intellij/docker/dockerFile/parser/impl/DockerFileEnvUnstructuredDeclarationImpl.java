/*
 * Wraps a parsed AST node as a DockerFileEnvUnstructuredDeclaration PSI element and adds no
 * behavior, so every query is answered by DockerPsiCompositeElementImpl and ASTWrapperPsiElement.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvUnstructuredDeclaration;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileEnvUnstructuredDeclarationImpl extends DockerPsiCompositeElementImpl implements DockerFileEnvUnstructuredDeclaration {

  public DockerFileEnvUnstructuredDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
