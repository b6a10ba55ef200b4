/*
 * Wraps a parsed AST node as a DockerFileShellCommand PSI element; only the constructor is
 * declared, and behavior comes from DockerPsiCompositeElementImpl.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileShellCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileShellCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileShellCommand {

  public DockerFileShellCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
