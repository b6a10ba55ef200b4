/*
 * Checks and completes secret names against the keys of the document's top-level `secrets`
 * mapping, using the same resolver for both.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.composeFile.ComposeFileReferenceResolver
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

/** The name of a secret that the file's top-level `secrets` declares. */
class SecretReferenceType : ComposeScalarType("compose:secret-reference") {
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // With no `secrets` section the list is empty, so every name is reported.
    val declared = ComposeFileReferenceResolver.SECRETS.createValueLookups(scalarValue).map { it.lookupString }
    // An exact, case-sensitive match on the unquoted value. Interpolated values never get here.
    if (scalarValue.textValue !in declared) {
      holder.registerProblem(scalarValue, DockerComposeBundle.message("SecretReferenceType.error.undefined", scalarValue.textValue))
    }
  }

  /**
   * Completion offers the same declared keys.
   */
  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> =
    ComposeFileReferenceResolver.SECRETS.createValueLookups(insertedScalar)
}
