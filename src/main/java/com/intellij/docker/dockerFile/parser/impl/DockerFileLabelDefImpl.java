/*
 * Gives a parsed AST node the DockerFileLabelDef PSI type, adding no members beyond the
 * constructor that forwards the node to the base.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileLabelDef;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileLabelDefImpl extends DockerPsiCompositeElementImpl implements DockerFileLabelDef {

  public DockerFileLabelDefImpl(@NotNull ASTNode node) {
    super(node);
  }
}
