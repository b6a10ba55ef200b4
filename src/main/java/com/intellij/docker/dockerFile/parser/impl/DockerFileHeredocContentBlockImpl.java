/*
 * Gives a parsed AST node the DockerFileHeredocContentBlock PSI type and adds nothing to
 * DockerPsiCompositeElementImpl, which answers every query from the wrapped node.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocContentBlock;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileHeredocContentBlockImpl extends DockerPsiCompositeElementImpl implements DockerFileHeredocContentBlock {

  public DockerFileHeredocContentBlockImpl(@NotNull ASTNode node) {
    super(node);
  }
}
