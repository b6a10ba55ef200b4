// Stands in for the IDE's injection host: an element (a string literal) whose text can hold another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
}
