package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A scalar of a compose file. Values with `${...}` interpolation are only known when compose reads
 * the file, so they are not checked here.
 */
abstract class ComposeScalarType(typeName: String) : YamlScalarType(typeName) {
  /**
   * Final, so that no subclass can skip the interpolation check and validate unresolved values.
   */
  final override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    if (INTERPOLATION.containsMatchIn(scalarValue.textValue)) return
    doValidateScalarValue(scalarValue, holder)
  }

  protected abstract fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder)

  /** Reports the message key's text when the whole value does not match the pattern. */
  protected fun checkMatches(pattern: Regex, scalarValue: YAMLScalar, holder: ProblemsHolder, messageKey: String) {
    // Leading and trailing spaces are ignored, and the pattern must cover everything that remains.
    if (!pattern.matches(scalarValue.textValue.trim())) {
      holder.registerProblem(scalarValue, DockerComposeBundle.message(messageKey))
    }
  }

  companion object {
    /**
     * "${PORT:-80}" and "$HOME/data" skip validation, while "$1" and "${}" are still checked.
     */
    private val INTERPOLATION = "\\$\\{[^}]+}|\\$[A-Za-z_]".toRegex()
  }
}
