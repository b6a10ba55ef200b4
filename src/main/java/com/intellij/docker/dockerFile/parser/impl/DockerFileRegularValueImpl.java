/*
 * Gives a parsed AST node the DockerFileRegularValue PSI type; it adds no members, and the base
 * class answers all queries from the node.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileRegularValueImpl extends DockerPsiCompositeElementImpl implements DockerFileRegularValue {

  public DockerFileRegularValueImpl(@NotNull ASTNode node) {
    super(node);
  }
}
