/*
 * PSI element for a Dockerfile escape directive. It has no accessors of its own and only hooks its
 * node into visitor dispatch.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileEscapeCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DockerFileEscapeCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileEscapeCommand {

  public DockerFileEscapeCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitEscapeCommand(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Routes Docker visitors to visitEscapeCommand and leaves every other visitor to the
    // superclass's generic handling, so platform-wide walks are unaffected.
    if (visitor instanceof DockerFileVisitor) accept((DockerFileVisitor)visitor);
    else super.accept(visitor);
  }

}
