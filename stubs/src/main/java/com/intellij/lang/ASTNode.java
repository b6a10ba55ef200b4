// Stands in for the IDE's syntax tree node.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface ASTNode {
  @NotNull IElementType getElementType();

  String getText();

  TextRange getTextRange();

  PsiElement getPsi();
}
