package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

/** A compose duration: numbers with the units us, ms, s, m, h, such as `1m30s` or `2.5s`. */
class DurationType : ComposeScalarType("compose:duration") {
  /**
   * "1m30s", "2.5s" and "0" pass; "10" with no unit, "1d" and "1 s" fail.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) =
    checkMatches("(\\d+(\\.\\d+)?(us|ms|s|m|h))+|0".toRegex(), scalarValue, holder, "DurationType.error")
}
