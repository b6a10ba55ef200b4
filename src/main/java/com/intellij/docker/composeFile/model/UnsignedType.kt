package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

/** A non-negative integer, such as a replica count or a parallelism. */
class UnsignedType : ComposeScalarType("compose:unsigned") {
  /**
   * Digits only: "0" and "10" pass, while "-1", "+1" and "1.0" fail.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) =
    checkMatches("\\d+".toRegex(), scalarValue, holder, "UnsignedType.error")
}
