/*
 * PSI class for ARG_COMMAND nodes, created by the token-type factory, giving access to the
 * instruction's declaration.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgDeclaration;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileArgCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileArgCommand {

  public DockerFileArgCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * findChildByClass returns the first direct child implementing the interface, or null when no
   * declaration node is present.
   */
  @Override
  @Nullable
  public DockerFileArgDeclaration getArgDeclaration() {
    return findChildByClass(DockerFileArgDeclaration.class);
  }
}
