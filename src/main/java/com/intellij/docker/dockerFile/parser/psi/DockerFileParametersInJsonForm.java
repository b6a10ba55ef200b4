/*
 * A composite element listing its string literals; the list is never null, though it may be empty.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DockerFileParametersInJsonForm extends DockerPsiCompositeElement {
  @NotNull
  List<DockerFileStringLiteral> getStringLiteralList();
}
