/*
 * Wraps a parsed AST node as a DockerFileUserCommand PSI element; it declares nothing further, so
 * the base class answers every query from the node.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileUserCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileUserCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileUserCommand {

  public DockerFileUserCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
