/*
 * Flags every unquoted YAML scalar where this string type applies and offers a quick fix that
 * quotes it by parsing a generated snippet and swapping the parsed node in.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.impl.YAMLQuotedTextImpl

/**
 *  Check Unspecified scalar style
 */
class ComposeStrictStringType : YamlStringType() {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // Plain and block scalars both fail here, while single- or double-quoted text passes.
    if (scalarValue !is YAMLQuotedText) {
      holder.registerProblem(
        scalarValue,
        DockerComposeBundle.message("ComposeStrictStringType.validation.error"),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
        QuickFix(scalarValue)
      )
    }
  }

  private class QuickFix(element: PsiElement) : LocalQuickFixOnPsiElement(element) {
    override fun getFamilyName(): String {
      return DockerComposeBundle.message("ComposeStrictStringType.quick.fix")
    }

    /**
     * The label shown in the fix list is the same bundle message as the family name.
     */
    override fun getText(): String = familyName

    override fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement) {
      val generator = YAMLElementGenerator.getInstance(project)
      // Builds a throwaway YAML file whose text is the original scalar in double quotes, so 8080
      // becomes "8080", and parses it to get a real quoted PSI node.
      val dummy = generator.createDummyYamlWithText("\"${startElement.text}\"")
      // If the generated text did not parse into a quoted scalar, the fix does nothing and the
      // original element stays.
      val firstOrNull = PsiTreeUtil.collectElementsOfType(dummy, YAMLQuotedTextImpl::class.java).firstOrNull() ?: return
      startElement.replace(firstOrNull)
    }
  }
}
