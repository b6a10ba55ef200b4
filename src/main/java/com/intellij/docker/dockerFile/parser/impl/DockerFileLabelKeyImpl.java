/*
 * Wraps a parsed AST node as a DockerFileLabelKey PSI element; only the constructor is declared,
 * and the base class holds the node.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileLabelKey;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileLabelKeyImpl extends DockerPsiCompositeElementImpl implements DockerFileLabelKey {

  public DockerFileLabelKeyImpl(@NotNull ASTNode node) {
    super(node);
  }
}
