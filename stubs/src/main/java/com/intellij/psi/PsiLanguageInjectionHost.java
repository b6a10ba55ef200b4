// Stand-in for the IDE platform's injection host: an element whose text another language's PSI is
// built from.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();
}
