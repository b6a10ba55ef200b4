/*
 * Gives a YAML scalar that names a Docker image one image reference and a format check.
 * getReferencesFromValue parses the value up to its first space as a DockerRepoTag. It then places
 * the reference where the tag's qualified repository appears in the raw scalar text.
 * validateScalarValue reports whitespace inside the value and skips `${...}` interpolations.
 * Anything else must be an already trimmed, valid repo tag.
 */
package com.intellij.docker.composeFile

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.impl.isValidRepoTag
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.docker.image.DockerImagePsiReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Reference type for scalar values naming a Docker image; the value is validated as a repo tag
 * and resolved to the image's qualified repository.
 */
open class DockerImageReferenceType(typeName: String, displayName: String = typeName) : YamlReferenceType(typeName, displayName) {
  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    // Only the part before the first space is parsed, and a value with no space is used whole,
    // e.g. "nginx:latest extra" parses "nginx:latest".
    val tag = valueScalar.textValue
      .substringBefore(' ', missingDelimiterValue = valueScalar.textValue)
      .let(DockerRepoTag::fromString)
    val qualifiedRepository = tag.qualifiedRepository
    // The range is searched in the raw PSI text, which includes any quotes, so it is an offset
    // within the scalar element itself.
    return arrayOf(DockerImagePsiReference.createDockerImagePsiReference(valueScalar, tag, valueScalar.text.rangeOf(qualifiedRepository)))
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val text = scalarValue.textValue
    // Blank values are never reported.
    if (text.isBlank()) return

    val trimmed = text.trim()
    // Whitespace left after trimming means more than one token, and this check runs before the
    // interpolation skip.
    if (trimmed.contains("\\s+".toRegex())) {
      holder.registerProblem(scalarValue, DockerComposeBundle.message("DockerImageReferenceType.error.multiple"))
      return
    }

    // values with `${...}` interpolation can't be checked statically
    if (EMBEDDED_VARIABLE_REF.containsMatchIn(trimmed)) return

    // Leading or trailing whitespace alone fails here, because the original text must equal its
    // trimmed form.
    if (text != trimmed || !isValidRepoTag(trimmed)) {
      holder.registerProblem(scalarValue, DockerComposeBundle.message("DockerImageReferenceType.error.format"))
    }
  }

  companion object {
    private val EMBEDDED_VARIABLE_REF = "\\$\\{[^}]+}".toRegex()

    /**
     * If subString is not found, this falls back to TextRange.allOf(subString), which spans 0 to
     * subString.length.
     */
    private fun String.rangeOf(subString: String) = indexOf(subString).let { if (it < 0) TextRange.allOf(subString) else TextRange(it, it + subString.length) }
  }
}
