// Stands in for the IDE's PSI element: a node of a parsed file, with its text range and tree links.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull Project getProject();

  @Nullable ASTNode getNode();

  @Nullable PsiElement getParent();

  default @Nullable PsiElement getContext() {
    return getParent();
  }

  @NotNull PsiElement @NotNull [] getChildren();

  PsiFile getContainingFile();

  TextRange getTextRange();

  String getText();

  /** Puts the new element's text in place of this one; returns the element that now stands there. */
  @NotNull PsiElement replace(@NotNull PsiElement newElement);
}
