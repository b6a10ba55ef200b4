// Stands in for the IDE's quick fix bound to the element it was made for.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  private final PsiElement myStartElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) {
    myStartElement = element;
  }

  public abstract @NotNull String getText();

  @Override
  public @NotNull String getName() {
    return getText();
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile psiFile, @NotNull PsiElement startElement, @NotNull PsiElement endElement);

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Unlike the platform class, this invokes the fix even when the element has become invalid.
    invoke(project, myStartElement.getContainingFile(), myStartElement, myStartElement);
  }
}
