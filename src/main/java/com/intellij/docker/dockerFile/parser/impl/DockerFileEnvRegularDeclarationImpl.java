/*
 * PSI class for one regular ENV declaration, reading its name token and optional value node from
 * its direct children.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.IDENTIFIER;

public class DockerFileEnvRegularDeclarationImpl extends DockerPsiCompositeElementImpl implements DockerFileEnvRegularDeclaration {

  public DockerFileEnvRegularDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getDeclaredName() {
    // The first direct IDENTIFIER child; identifiers within the value node sit one level deeper
    // and are not found.
    return findChildByType(IDENTIFIER);
  }

  @Override
  @Nullable
  public DockerFileRegularValue getRegularValue() {
    // Null when the declaration has no REGULAR_VALUE child; only the first one is returned.
    return findChildByClass(DockerFileRegularValue.class);
  }
}
