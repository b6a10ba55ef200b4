// Stands in for the IDE's problem highlight types.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, WEAK_WARNING, LIKE_UNKNOWN_SYMBOL
}
