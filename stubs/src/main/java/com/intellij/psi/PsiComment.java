// Stand-in for the IDE platform's comment PSI leaf.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
