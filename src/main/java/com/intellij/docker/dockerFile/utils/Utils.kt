/*
 * Helpers for Dockerfile FROM instructions: finding the FROM command that owns an element,
 * selecting its image-reference children and joining their text.
 */
@file:JvmName("UtilsKt")

package com.intellij.docker.dockerFile.utils

import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularOption
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun findFromCommand(psi: PsiElement): DockerFileFromCommand? =
  when {
    // Checked first because an option is itself a child of the FROM command, so a token inside an
    // option would otherwise match the grandparent case below.
    psi.parent is DockerFileRegularOption -> null
    psi.parent is DockerFileFromCommand -> psi.parent as DockerFileFromCommand
    psi.parent.parent is DockerFileFromCommand -> psi.parent.parent as DockerFileFromCommand
    else -> null
  }

/**
 * Appends each element's next sibling, such as whitespace or a separator between nodes, so the
 * joined text keeps its spacing. The trailing sibling's whitespace is then removed by trim.
 */
@ApiStatus.Internal
fun List<PsiElement>.getText() =
  this.joinToString(separator = "") { it.text + (it.nextSibling?.text ?: "") }.trim()

/**
 * Stage declarations and options are dropped, so only the image reference's parts remain.
 */
@ApiStatus.Internal
fun DockerFileFromCommand.findImageNodes() = this.children
  .filter { it !is DockerFileFromStageDeclaration && it !is DockerFileRegularOption }
