/*
 * Wraps a parsed AST node as a DockerFilePathSegment PSI element, declaring nothing but the
 * constructor that hands the node to the base class.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFilePathSegment;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFilePathSegmentImpl extends DockerPsiCompositeElementImpl implements DockerFilePathSegment {

  public DockerFilePathSegmentImpl(@NotNull ASTNode node) {
    super(node);
  }
}
