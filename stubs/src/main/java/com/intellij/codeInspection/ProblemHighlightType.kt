// Stand-in for the IDE platform's problem highlight kinds.
package com.intellij.codeInspection

enum class ProblemHighlightType { GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, ERROR, WEAK_WARNING, INFORMATION, LIKE_UNKNOWN_SYMBOL }
