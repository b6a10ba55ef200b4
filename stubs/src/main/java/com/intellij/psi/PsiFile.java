// Stand-in for the IDE platform's PSI file: the root element of a parsed file.
package com.intellij.psi;

public interface PsiFile extends PsiElement {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  String getName();

  FileViewProvider getViewProvider();
}
