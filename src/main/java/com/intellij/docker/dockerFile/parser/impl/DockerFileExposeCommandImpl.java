/*
 * Wraps a parsed AST node as a DockerFileExposeCommand PSI element; it declares nothing of its own
 * and relies on DockerPsiCompositeElementImpl for all behavior.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileExposeCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileExposeCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileExposeCommand {

  public DockerFileExposeCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
