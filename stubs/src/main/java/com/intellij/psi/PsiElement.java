// Stands in for the IDE's PSI element: a node of a parsed file, with its text range and tree links.
// Its tree queries are answered from the node where the element does not answer them itself. Written
// in Java, without nullability on the links, so that Kotlin callers see them as the IDE gives them.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull Project getProject();

  ASTNode getNode();

  PsiElement getParent();

  default PsiElement getContext() {
    return getParent();
  }

  @NotNull PsiElement @NotNull [] getChildren();

  PsiFile getContainingFile();

  TextRange getTextRange();

  String getText();

  /** Puts the new element's text in place of this one; returns the element that now stands there. */
  @NotNull PsiElement replace(@NotNull PsiElement newElement);

  default Language getLanguage() {
    Language language = getNode().getElementType().getLanguage();
    return language != Language.ANY ? language : getContainingFile().getLanguage();
  }

  default PsiElement getFirstChild() {
    return psiOf(getNode().getFirstChildNode());
  }

  default PsiElement getLastChild() {
    return psiOf(getNode().getLastChildNode());
  }

  default PsiElement getNextSibling() {
    return psiOf(getNode().getTreeNext());
  }

  default PsiElement getPrevSibling() {
    return psiOf(getNode().getTreePrev());
  }

  default int getTextLength() {
    return getTextRange().getLength();
  }

  default boolean textMatches(@NotNull CharSequence text) {
    return getText().contentEquals(text);
  }

  /** The deepest element at offset, counted from this element's start. */
  default PsiElement findElementAt(int offset) {
    return psiOf(getNode().findLeafElementAt(offset));
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  private static PsiElement psiOf(ASTNode node) {
    return node == null ? null : node.getPsi();
  }
}
