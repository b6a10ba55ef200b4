/*
 * PSI class for one ARG declaration, reading a name token and an optional value node from its
 * direct children.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileAnyValue;
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgDeclaration;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.IDENTIFIER;

public class DockerFileArgDeclarationImpl extends DockerPsiCompositeElementImpl implements DockerFileArgDeclaration {

  public DockerFileArgDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The first IDENTIFIER among direct children; identifiers inside the value node sit one level
   * deeper and are never picked here.
   */
  @Override
  @NotNull
  public PsiElement getDeclaredName() {
    return findChildByType(IDENTIFIER);
  }

  /**
   * Null when the declaration has no ANY_VALUE child.
   */
  @Override
  @Nullable
  public DockerFileAnyValue getAnyValue() {
    return findChildByClass(DockerFileAnyValue.class);
  }
}
