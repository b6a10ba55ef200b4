/*
 * Wraps a parsed AST node as a DockerFileStopSignalCommand PSI element, adding no members beyond
 * the constructor that forwards the node to the base class.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileStopSignalCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileStopSignalCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileStopSignalCommand {

  public DockerFileStopSignalCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
