/*
 * PSI element for a RUN instruction. It exposes the command pieces the parser placed directly
 * under its node: JSON-form parameters, heredoc markers and bodies, string literals, and variable
 * references. Every accessor queries the live children on each call, and nothing is stored.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredoc;
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocStart;
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm;
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefSimple;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileRunCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileRunCommand {

  public DockerFileRunCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitRunCommand(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Docker visitors get visitRunCommand, and others fall back to the superclass's generic
    // handling.
    if (visitor instanceof DockerFileVisitor) accept((DockerFileVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<DockerFileHeredoc> getHeredocList() {
    // Heredoc bodies and their start markers come back as separate lists, each in document order.
    // Any pairing of a start with its body is not done here.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileHeredoc.class);
  }

  @Override
  @NotNull
  public List<DockerFileHeredocStart> getHeredocStartList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileHeredocStart.class);
  }

  @Override
  @Nullable
  public DockerFileParametersInJsonForm getParametersInJsonForm() {
    // Returns a single nullable child rather than a list: only the first JSON-form parameters
    // child is taken.
    return findChildByClass(DockerFileParametersInJsonForm.class);
  }

  @Override
  @NotNull
  public List<DockerFileStringLiteral> getStringLiteralList() {
    // Only literals sitting directly under the RUN node appear here. Literals nested inside the
    // JSON-form parameters or a heredoc are not collected by this direct-children search.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileStringLiteral.class);
  }

  @Override
  @NotNull
  public List<DockerFileVariableRefFull> getVariableRefFullList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileVariableRefFull.class);
  }

  @Override
  @NotNull
  public List<DockerFileVariableRefSimple> getVariableRefSimpleList() {
    // Simple and full variable references are separate element classes, so each list holds only
    // its own kind. A command without references gives two empty lists.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileVariableRefSimple.class);
  }

}
