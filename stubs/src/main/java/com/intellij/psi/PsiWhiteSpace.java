// Stand-in for the IDE platform's white-space PSI leaf.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
