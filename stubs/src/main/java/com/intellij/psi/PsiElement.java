// Stand-in for the IDE platform's PSI element: a node of a file's syntax tree as code sees it.
// Written in Java so that Kotlin callers see its members without nullability, as they expect.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  Language getLanguage();

  PsiElement getParent();

  PsiElement[] getChildren();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getStartOffsetInParent();

  int getTextLength();

  default int getTextOffset() { return getTextRange().getStartOffset(); }

  String getText();

  default char[] textToCharArray() { return getText().toCharArray(); }

  default boolean textMatches(CharSequence text) { return getText().contentEquals(text); }

  default boolean textMatches(PsiElement element) { return getText().equals(element.getText()); }

  default boolean textContains(char c) { return getText().indexOf(c) >= 0; }

  ASTNode getNode();

  /** The deepest element at offset, counted from this element's start. */
  PsiElement findElementAt(int offset);

  default PsiReference getReference() { return null; }

  default PsiReference[] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  void accept(PsiElementVisitor visitor);

  void acceptChildren(PsiElementVisitor visitor);

  default boolean isValid() { return true; }

  default boolean isPhysical() { return true; }
}
