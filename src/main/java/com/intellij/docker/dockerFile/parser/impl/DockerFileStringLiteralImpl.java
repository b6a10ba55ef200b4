/*
 * Gives a parsed AST node the DockerFileStringLiteral PSI type; its only member is the
 * constructor, so DockerPsiCompositeElementImpl supplies all behavior.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileStringLiteralImpl extends DockerPsiCompositeElementImpl implements DockerFileStringLiteral {

  public DockerFileStringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }
}
