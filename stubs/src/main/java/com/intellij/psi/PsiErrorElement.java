// Stand-in for the IDE platform's error element: the part of a tree the parser could not match.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
