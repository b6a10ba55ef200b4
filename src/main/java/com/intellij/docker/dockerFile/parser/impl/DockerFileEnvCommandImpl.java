/*
 * PSI class for ENV_COMMAND nodes, created by the token-type factory, listing the instruction's
 * regular declarations.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DockerFileEnvCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileEnvCommand {

  public DockerFileEnvCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList() {
    // getChildrenOfTypeAsList checks only direct children, keeps their source order and returns an
    // empty list, never null, when none match.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileEnvRegularDeclaration.class);
  }
}
