/*
 * Wraps a parsed AST node as a DockerFileHealthCheckCommand PSI element; it adds no members, so
 * all behavior comes from DockerPsiCompositeElementImpl and its platform base.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileHealthCheckCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileHealthCheckCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileHealthCheckCommand {

  public DockerFileHealthCheckCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
