/*
 * A DockerPsiCommand that is also a PsiLanguageInjectionHost, so the platform can inject another
 * language into its text. It exposes its heredocs, string literals, both kinds of variable
 * reference and an optional JSON-form argument list.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiLanguageInjectionHost;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileRunCommand extends DockerPsiCommand, PsiLanguageInjectionHost {
  @NotNull
  List<DockerFileHeredoc> getHeredocList();

  @NotNull
  List<DockerFileHeredocStart> getHeredocStartList();

  @Nullable
  DockerFileParametersInJsonForm getParametersInJsonForm();

  @NotNull
  List<DockerFileStringLiteral> getStringLiteralList();

  @NotNull
  List<DockerFileVariableRefFull> getVariableRefFullList();

  @NotNull
  List<DockerFileVariableRefSimple> getVariableRefSimpleList();
}
