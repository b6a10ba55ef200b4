package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

/** A byte value: a number of bytes, or a number with the unit b, k, m or g (kb, mb, gb), such as `512m`. */
class ByteValueType private constructor() : ComposeScalarType("compose:byte-value") {
  /**
   * "512", "1.5g", "100mb" and "2GB" pass; "10 m" and "1kib" fail. Only surrounding spaces are
   * trimmed.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) =
    checkMatches("\\d+(\\.\\d+)?([bkmgBKMG][bB]?)?".toRegex(), scalarValue, holder, "ByteValueType.error")

  companion object {
    // The one shared instance; the private constructor leaves getInstance as the only way to get
    // it.
    private val instance = ByteValueType()

    @JvmStatic
    fun getInstance(): ByteValueType = instance
  }
}
