/*
 * Wraps a parsed AST node as a DockerFileParametersInJsonForm, whose only query collects the
 * node's DockerFileStringLiteral direct children.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm;
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DockerFileParametersInJsonFormImpl extends DockerPsiCompositeElementImpl implements DockerFileParametersInJsonForm {

  public DockerFileParametersInJsonFormImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Keeps source order, returns an empty list rather than null when there are none, and skips
   * literals nested deeper than one level.
   */
  @Override
  @NotNull
  public List<DockerFileStringLiteral> getStringLiteralList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileStringLiteral.class);
  }
}
