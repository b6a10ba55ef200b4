/*
 * A DockerPsiCommand whose only query is its optional argument declaration.
 */
package com.intellij.docker.dockerFile.parser.psi;

import org.jetbrains.annotations.Nullable;

public interface DockerFileArgCommand extends DockerPsiCommand {
  @Nullable
  DockerFileArgDeclaration getArgDeclaration();
}
