package com.intellij.docker.dockerFile.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.TokenType;

/** The external rules of the Dockerfile grammar. */
public class DockerFileGeneratedParserUtil extends GeneratedParserUtilBase {

  /** Matches, consuming nothing, when no whitespace stands between the previous token and the current one. */
  public static boolean notSkippedSpace(PsiBuilder builder, int level) {
    // rawLookup does not skip whitespace tokens, so offset -1 sees the raw token right before the
    // current one.
    return builder.rawLookup(-1) != TokenType.WHITE_SPACE;
  }
}
