/*
 * PSI class for the node of a whole CMD instruction, created by the token-type factory; it adds no
 * accessors beyond the shared composite base.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileCmdCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DockerFileCmdCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileCmdCommand {

  public DockerFileCmdCommandImpl(@NotNull ASTNode node) {
    super(node);
  }
}
