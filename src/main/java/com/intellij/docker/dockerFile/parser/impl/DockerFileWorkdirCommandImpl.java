/*
 * Wraps a parsed AST node as a DockerFileWorkdirCommand, whose one query gathers the
 * DockerFileFileOrUrl elements directly under the node.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl;
import com.intellij.docker.dockerFile.parser.psi.DockerFileWorkdirCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DockerFileWorkdirCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileWorkdirCommand {

  public DockerFileWorkdirCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Keeps source order, returns an empty list rather than null when there are none, and ignores
   * matches nested below direct children.
   */
  @Override
  @NotNull
  public List<DockerFileFileOrUrl> getFileOrUrlList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileFileOrUrl.class);
  }
}
