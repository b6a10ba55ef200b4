/*
 * A DockerPsiCommand that lists its regular declarations; the list may be empty but is never null.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DockerFileEnvCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList();
}
