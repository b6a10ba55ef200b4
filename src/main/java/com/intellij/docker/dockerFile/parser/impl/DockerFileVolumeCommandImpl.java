/*
 * Wraps a parsed AST node as a DockerFileVolumeCommand PSI element; only the constructor is
 * declared, and behavior comes from the base class.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileVolumeCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileVolumeCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileVolumeCommand {

  public DockerFileVolumeCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
