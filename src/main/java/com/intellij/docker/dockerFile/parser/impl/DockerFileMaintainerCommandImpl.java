/*
 * Wraps a parsed AST node as a DockerFileMaintainerCommand PSI element; it adds nothing, so every
 * query is answered by DockerPsiCompositeElementImpl and ASTWrapperPsiElement.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileMaintainerCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileMaintainerCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileMaintainerCommand {

  public DockerFileMaintainerCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
