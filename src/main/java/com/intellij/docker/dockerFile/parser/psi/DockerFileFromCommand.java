/*
 * A DockerPsiCommand giving its name chains as a non-null, possibly empty list, and its stage
 * declaration, which may be absent.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileFromCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileNameChain> getNameChainList();

  @Nullable
  DockerFileFromStageDeclaration getFromStageDeclaration();
}
