/*
 * Wraps a parsed AST node as a DockerFileLabelCommand PSI element; it declares nothing itself and
 * takes all behavior from DockerPsiCompositeElementImpl.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileLabelCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileLabelCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileLabelCommand {

  public DockerFileLabelCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
