/*
 * Gives a parsed AST node the DockerFileNameChain PSI type; its only member is the constructor,
 * which passes the node to the base class.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileNameChain;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileNameChainImpl extends DockerPsiCompositeElementImpl implements DockerFileNameChain {

  public DockerFileNameChainImpl(@NotNull ASTNode node) {
    super(node);
  }
}
