/*
 * A PSI visitor whose five typed entry points each simply forward to visitElement, so a subclass
 * that overrides only visitElement still sees these nodes. A subclass that overrides a typed
 * method without calling super gives up that fallback for that node kind.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DockerFileVisitor extends PsiElementVisitor {

  public void visitAddOrCopyCommand(@NotNull DockerFileAddOrCopyCommand o) {
    visitElement(o);
  }

  public void visitEscapeCommand(@NotNull DockerFileEscapeCommand o) {
    visitElement(o);
  }

  public void visitHeredocStart(@NotNull DockerFileHeredocStart o) {
    visitElement(o);
  }

  public void visitOnbuildCommand(@NotNull DockerFileOnbuildCommand o) {
    visitElement(o);
  }

  public void visitRunCommand(@NotNull DockerFileRunCommand o) {
    visitElement(o);
  }
}
