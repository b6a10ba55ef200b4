/*
 * PSI class for ANY_VALUE nodes, created by the token-type factory; it adds nothing to the shared
 * composite base and has no accessors of its own.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileAnyValue;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileAnyValueImpl extends DockerPsiCompositeElementImpl implements DockerFileAnyValue {

  public DockerFileAnyValueImpl(@NotNull ASTNode node) {
    super(node);
  }
}
