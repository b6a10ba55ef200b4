/*
 * Registers Docker Compose as a kind of run target and supplies what the platform needs for it.
 * That covers default and duplicated configurations, the serializer, the settings page, the
 * creation wizard's steps and the request that starts a target environment. The configuration
 * object serves as its own serializer. Building an environment request resolves a Docker server
 * from the configuration and turns it into a remote Docker runtime. A helper checks whether the
 * configuration's name matches a registered compose target.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerIcons
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeConfigureCustomToolStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeConfigureLanguageStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetBuildStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetMainStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetWizardModel
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.TargetEnvironmentsManager
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import javax.swing.Icon

class DockerComposeTargetType : TargetEnvironmentType<DockerComposeTargetEnvironmentConfiguration>(TYPE_ID) {
  companion object {
    @JvmStatic
    @Suppress("HardCodedStringLiteral")
    val TYPE_ID = "docker-compose"
  }

  @NlsSafe
  override val displayName: String = "Docker Compose"

  override val icon: Icon = DockerIcons.DockerCompose

  /**
   * The configuration implements PersistentStateComponent itself, so it is returned as is, and its
   * getState and loadState do the saving and loading.
   */
  override fun createSerializer(config: DockerComposeTargetEnvironmentConfiguration): PersistentStateComponent<*> {
    return config
  }

  override fun createDefaultConfig(): DockerComposeTargetEnvironmentConfiguration {
    return DockerComposeTargetEnvironmentConfiguration()
  }

  override fun duplicateConfig(config: DockerComposeTargetEnvironmentConfiguration): DockerComposeTargetEnvironmentConfiguration {
    return duplicateTargetConfiguration(this, config)
  }

  /**
   * The wizard is offered for every project and language runtime, including a null runtime.
   */
  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean {
    return true
  }

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: DockerComposeTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?
  ): List<AbstractWizardStepEx> {
    // Decides the third wizard step. A custom tool runtime gets the custom tool step, while any
    // other runtime, or none, gets the language step. All three steps share one model that wraps
    // the configuration being set up.
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType<*>
    val model = DockerComposeTargetWizardModel(project, configToConfigure, isCustomToolConfiguration)
    model.languageType = runtimeType
    return listOf(DockerComposeTargetMainStep(model),
                  DockerComposeTargetBuildStep(model),
                  if (isCustomToolConfiguration) {
                    DockerComposeConfigureCustomToolStep(model)
                  }
                  else {
                    DockerComposeConfigureLanguageStep(model)
                  })
  }

  override fun createEnvironmentRequest(project: Project?,
                                        config: DockerComposeTargetEnvironmentConfiguration): TargetEnvironmentRequest {
    // Both lookups throw IllegalStateException when no Docker server can be resolved or the server
    // has no configuration, so a request is never built without a Docker connection.
    val dockerServer = config.dockerServer ?: error("")
    val remoteDockerRuntime = RemoteDockerRuntime.create(dockerServer.configuration ?: error(""), project)
    val result = DockerComposeEnvironmentRequest(remoteDockerRuntime, config)
    // Service ports are forced to bind only when a project is given and a compose target with the
    // same display name is registered in it. With a null project the flag is left untouched.
    if (project != null && config.isTargetRegistered(project)) {
      result.forceBindServicePorts = true
    }
    return result
  }

  override fun createConfigurable(project: Project,
                                  config: DockerComposeTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): DockerComposeTargetConfigurable {
    return DockerComposeTargetConfigurable(project, config, defaultLanguage)
  }
}

private fun DockerComposeTargetEnvironmentConfiguration.isTargetRegistered(project: Project): Boolean {
  // The lookup is by display name only. A different compose configuration with the same name
  // therefore also counts as registered, while a target of another type with that name does not.
  val default: TargetEnvironmentConfiguration? = TargetEnvironmentsManager.getInstance(project).targets.findByName(this.displayName)
  return default != null && default is DockerComposeTargetEnvironmentConfiguration
}
