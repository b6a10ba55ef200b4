/*
 * Wraps a parsed AST node as a DockerFileRegularOption and reports the option's name as one of its
 * own token children.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularOption;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.IDENTIFIER;

public class DockerFileRegularOptionImpl extends DockerPsiCompositeElementImpl implements DockerFileRegularOption {

  public DockerFileRegularOptionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Returns the first direct child whose token type is IDENTIFIER, or null if there is none; any
   * later identifier is ignored.
   */
  @Override
  @Nullable
  public PsiElement getOptionName() {
    return findChildByType(IDENTIFIER);
  }
}
