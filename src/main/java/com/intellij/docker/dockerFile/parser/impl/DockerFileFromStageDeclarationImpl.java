/*
 * Wraps a parsed AST node as a DockerFileFromStageDeclaration and finds the declared name by
 * counting the node's IDENTIFIER tokens.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.IDENTIFIER;

public class DockerFileFromStageDeclarationImpl extends DockerPsiCompositeElementImpl implements DockerFileFromStageDeclaration {

  public DockerFileFromStageDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Only direct child tokens count, in source order. With the identifiers AS and builder the array
   * has two entries and builder is returned; with AS alone it has one entry and the result is
   * null.
   */
  @Override
  @Nullable
  public PsiElement getDeclaredName() {
    // The first IDENTIFIER is the AS keyword.
    ASTNode[] names = getNode().getChildren(TokenSet.create(IDENTIFIER));
    return names.length > 1 ? names[1].getPsi() : null;
  }
}
