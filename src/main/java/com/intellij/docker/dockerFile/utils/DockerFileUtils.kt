/*
 * Helpers that recognise Dockerfile PSI and report inspection problems on it.
 * isInjectedToDockerFile chains two of them: findInjectionHost maps an injected element to the
 * host it is injected into, and findRoot then looks for an enclosing DockerPsiFile above that
 * host. When the element is not injected, the host is null and the chain yields false. addProblem
 * wraps registerProblem, building the descriptor from a single element.
 */
@file:JvmName("DockerFileUtilsKt")

package com.intellij.docker.dockerFile.utils

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.util.InspectionMessage
import com.intellij.docker.dockerFile.DockerFileType
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun isDockerFileName(name: String) = DockerFileType.DOCKER_FILE_TYPE == FileTypeManager.getInstance().getFileTypeByFileName(name)

@ApiStatus.Internal
fun PsiElement?.findRoot() = PsiTreeUtil.getParentOfType(this, DockerPsiFile::class.java)

@ApiStatus.Internal
fun PsiElement.isShellElement() = this.language.id == "Shell Script"

@ApiStatus.Internal
fun PsiElement.isInjectedToDockerFile() = this.findInjectionHost().findRoot() != null

@ApiStatus.Internal
fun PsiElement.findInjectionHost(): PsiLanguageInjectionHost? = InjectedLanguageManager.getInstance(this.project).getInjectionHost(this)

/**
 * The element serves as both start and end of the descriptor, so the highlight covers the whole
 * element unless rangeInElement narrows it. Severity defaults to GENERIC_ERROR, and the on-the-fly
 * flag is taken from this holder.
 */
@ApiStatus.Internal
fun ProblemsHolder.addProblem(
  psiElement: PsiElement,
  @InspectionMessage descriptionTemplate: String,
  highlightType: ProblemHighlightType = ProblemHighlightType.GENERIC_ERROR,
  rangeInElement: TextRange? = null,
  fixes: Array<LocalQuickFix>? = null,
  isAfterEndOfLine: Boolean = false
) = this.registerProblem(
  ProblemDescriptorBase(
    psiElement,
    psiElement,
    descriptionTemplate,
    fixes,
    highlightType,
    isAfterEndOfLine,
    rangeInElement,
    true,
    this.isOnTheFly
  )
)
