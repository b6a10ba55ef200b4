/*
 * Root PSI element of a Dockerfile, made by the parser definition's createFile for each file.
 */
package com.intellij.docker.dockerFile

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.FileViewProvider

class DockerPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, DockerFileLanguage) {
  override fun toString(): String = "DockerPsiFile:$name"
}
