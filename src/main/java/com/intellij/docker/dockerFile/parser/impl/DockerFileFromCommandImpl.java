/*
 * Wraps a parsed AST node as a DockerFileFromCommand and finds its parts by scanning only the
 * node's direct PSI children: every DockerFileNameChain child in source order, and the first
 * DockerFileFromStageDeclaration child if there is one.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileNameChain;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileFromCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileFromCommand {

  public DockerFileFromCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Returns an empty list rather than null when no name chain is a direct child, and does not
   * collect deeper descendants.
   */
  @Override
  @NotNull
  public List<DockerFileNameChain> getNameChainList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileNameChain.class);
  }

  /**
   * Null when no stage declaration is a direct child; if there are several, only the first is
   * returned.
   */
  @Override
  @Nullable
  public DockerFileFromStageDeclaration getFromStageDeclaration() {
    return findChildByClass(DockerFileFromStageDeclaration.class);
  }
}
