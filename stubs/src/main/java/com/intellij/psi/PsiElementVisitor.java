// Stand-in for the IDE platform's PSI visitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public void visitElement(PsiElement element) {
  }

  public void visitFile(PsiFile file) {
    visitElement(file);
  }

  public void visitWhiteSpace(PsiWhiteSpace space) {
    visitElement(space);
  }

  public void visitComment(PsiComment comment) {
    visitElement(comment);
  }

  public void visitErrorElement(PsiErrorElement element) {
    visitElement(element);
  }
}
