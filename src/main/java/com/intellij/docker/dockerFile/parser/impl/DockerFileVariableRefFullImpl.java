/*
 * Wraps a parsed AST node as a DockerFileVariableRefFull and carries out
 * DockerPsiVariableReference's name lookup, in the same way as DockerFileVariableRefSimpleImpl.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.IDENTIFIER;

public class DockerFileVariableRefFullImpl extends DockerPsiCompositeElementImpl implements DockerFileVariableRefFull {

  public DockerFileVariableRefFullImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Takes the first direct child token of type IDENTIFIER; a later identifier inside the reference
   * is never returned, and a reference with none yields null.
   */
  @Override
  @Nullable
  public PsiElement getReferencedName() {
    return findChildByType(IDENTIFIER);
  }
}
