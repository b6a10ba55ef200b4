/*
 * A DockerPsiCommand listing its file-or-URL arguments as a non-null, possibly empty list.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DockerFileWorkdirCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileFileOrUrl> getFileOrUrlList();
}
