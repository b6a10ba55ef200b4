/*
 * PSI class for the node of a whole ENTRYPOINT instruction, created by the token-type factory; it
 * adds no accessors beyond the shared composite base.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileEntrypointCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileEntrypointCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileEntrypointCommand {

  public DockerFileEntrypointCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
