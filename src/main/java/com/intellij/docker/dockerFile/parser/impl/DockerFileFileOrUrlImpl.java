/*
 * Gives a parsed AST node the DockerFileFileOrUrl PSI type, with no members beyond the constructor
 * that hands the node to the base class.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileFileOrUrlImpl extends DockerPsiCompositeElementImpl implements DockerFileFileOrUrl {

  public DockerFileFileOrUrlImpl(@NotNull ASTNode node) {
    super(node);
  }
}
