/*
 * The Dockerfile file type; the private constructor leaves DOCKER_FILE_TYPE as its one instance.
 */
package com.intellij.docker.dockerFile

import com.intellij.openapi.fileTypes.LanguageFileType

class DockerFileType private constructor() : LanguageFileType(DockerFileLanguage) {
  override val name: String get() = "Dockerfile"

  companion object {
    @JvmField val DOCKER_FILE_TYPE = DockerFileType()
  }
}
