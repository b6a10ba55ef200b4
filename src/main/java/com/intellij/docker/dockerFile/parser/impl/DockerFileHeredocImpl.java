/*
 * Wraps a parsed AST node as a DockerFileHeredoc PSI element, with no members beyond the
 * constructor that passes the node to the base class.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredoc;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileHeredocImpl extends DockerPsiCompositeElementImpl implements DockerFileHeredoc {

  public DockerFileHeredocImpl(@NotNull ASTNode node) {
    super(node);
  }
}
