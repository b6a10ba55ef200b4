// Stands in for the IDE's error element: the part of a file that the parser could not read.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
