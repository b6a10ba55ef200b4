package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.settings.ContainerManagementTool
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.options.SettingsEditor

/**
 * A kind of connection to a Docker server that a plug-in contributes (e.g. over SSH): how the agent
 * connects, how the docker and compose command lines run, and the editors of its settings.
 */
interface DockerConnectionConfigurator {
  val id: String

  val label: String

  /**
   * Builds the docker CLI for a server's configuration; because it suspends, callers must run in a
   * coroutine.
   */
  val dockerCliCreator: suspend (DockerCloudConfiguration) -> DockerCli

  /**
   * Builds the executor for compose commands in the same way.
   */
  val dockerComposeCliCreator: suspend (DockerCloudConfiguration) -> CliExecutor

  /** Starts a command line of the server's tools (docker, credential helpers, others) for [DockerCloudConfiguration]. */
  val cliProcessCreator: suspend (DockerCloudConfiguration, GeneralCommandLine) -> Process

  /** The editors that this connection adds to the server's settings, or null when it offers none for the context. */
  suspend fun createEditors(context: ConfiguratorContext): ContributedEditors?

  fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean

  /** Checks the connection and gives the agent's configuration for it. */
  suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig

  fun getContainerManagementTool(config: DockerCloudConfiguration): ContainerManagementTool?

  /** What the server's settings know when the editors are made: the chosen tool, if any. */
  class ConfiguratorContext(val containerManagementTool: ContainerManagementTool?)

  /**
   * Calling ContributedEditors() with no arguments holds no editors.
   */
  class ContributedEditors(vararg val editors: ContributedEditor)

  /** An editor of the values a configurator keeps in the server's configuration. */
  abstract class ContributedEditor : SettingsEditor<DockerCloudConfiguration>()
}
