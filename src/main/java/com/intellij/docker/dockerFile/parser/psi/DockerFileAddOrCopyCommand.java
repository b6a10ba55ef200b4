/*
 * A DockerPsiCommand that exposes its file-or-URL arguments, heredocs and their starts, options,
 * an optional JSON-form argument list and either keyword; list getters never return null, while
 * single parts may.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileAddOrCopyCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileFileOrUrl> getFileOrUrlList();

  @NotNull
  List<DockerFileHeredoc> getHeredocList();

  @NotNull
  List<DockerFileHeredocStart> getHeredocStartList();

  @Nullable
  DockerFileParametersInJsonForm getParametersInJsonForm();

  @NotNull
  List<DockerFileRegularOption> getRegularOptionList();

  @Nullable
  PsiElement getAddKeyword();

  @Nullable
  PsiElement getCopyKeyword();
}
