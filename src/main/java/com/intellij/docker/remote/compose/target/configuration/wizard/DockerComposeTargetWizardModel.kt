package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.remote.compose.target.DockerComposeTargetConfigurable
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.openapi.project.Project

/** What the steps of the new compose target wizard share: the configuration they fill and the language it is for. */
class DockerComposeTargetWizardModel(
  val project: Project,
  val subject: DockerComposeTargetEnvironmentConfiguration,
  val isCustomToolConfiguration: Boolean,
) {
  var languageType: LanguageRuntimeType<*>? = null

  /**
   * Made on first access from languageType as it is then; a languageType set after that does not
   * reach the configurable.
   */
  val configurable: DockerComposeTargetConfigurable by lazy { DockerComposeTargetConfigurable(project, subject, languageType) }
}
