/*
 * PSI element for the opening marker of a heredoc, which the ADD/COPY and RUN elements list as
 * direct children. It adds no accessors and only takes part in visitor dispatch.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocStart;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DockerFileHeredocStartImpl extends DockerPsiCompositeElementImpl implements DockerFileHeredocStart {

  public DockerFileHeredocStartImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitHeredocStart(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Docker visitors get visitHeredocStart, and any other visitor falls back to the superclass's
    // behavior.
    if (visitor instanceof DockerFileVisitor) accept((DockerFileVisitor)visitor);
    else super.accept(visitor);
  }

}
