/*
 * Runs Docker or Podman against a remote host reached through an SSH configuration picked in the
 * settings editor. The editor stores the SSH config id and the container tool id in the
 * configuration's contributed data. findSshConfig reads the SSH id back each time a CLI process or
 * an agent connection is built. Agent connections pipe 'system dial-stdio' over SSH, and local
 * docker CLI runs get a socket forwarder that lives as long as the process. The container tool
 * comes from the stored id if there is one, otherwise from the executable path.
 */
package com.intellij.docker.ssh

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerSocketToTcpForwarder
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.client.ProcessBasedDummySocket
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.DockerConnectionConfigurator.ConfiguratorContext
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditors
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.ContainerManagementTool
import com.intellij.docker.settings.dockerTool
import com.intellij.docker.settings.podmanTool
import com.intellij.docker.updateBinaryPaths
import com.intellij.docker.utils.asyncOnExit
import com.intellij.docker.utils.logNonZeroExitCode
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.SettingsEditor
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.util.PathUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DockerSshConnectionConfigurator : DockerConnectionConfigurator {
  override val id: String = "DockerSshConnectionConfigurator"

  override val label: String
    get() = DockerBundle.message("DockerSshConnectionConfigurator.label")

  override val dockerCliCreator: suspend (DockerCloudConfiguration) -> DockerCli
    get() = { config -> createSshDockerCli(config) }

  override val dockerComposeCliCreator: suspend (DockerCloudConfiguration) -> CliExecutor
    get() = { config -> createSshDockerComposeCli(config) }

  /**
   * Picks one of three branches: direct runs, auth or non-docker commands, and local docker CLI
   * runs. In the second branch the path is cut to its file name, so 'C:\tools\kubectl.exe' becomes
   * 'kubectl'.
   */
  override val cliProcessCreator: suspend (DockerCloudConfiguration, GeneralCommandLine) -> Process
    get() = { config, commandLine ->
      val sshConfig = findSshConfig(config)
      if (commandLine is CliExecutor.DirectRun) {
        // Direct runs are started on the SSH host unchanged.
        startProcess(sshConfig, commandLine)
      }
      else if (isDockerAuth(commandLine) || !commandLine.exePath.contains("docker")) {
        // Started on the SSH host by executable file name, without the local environment.
        commandLine.exePath = PathUtil.getFileName(commandLine.exePath.removeSuffix(".exe"))
        commandLine.environment.clear()

        startProcess(sshConfig, commandLine)
      }
      else {
        // The local docker CLI reaches the remote daemon through a socket forwarded over SSH.
        val forwarderScope = DockerMainCoroutineScopeHolder.getInstance().scope.childScope("docker ssh socket to tcp forwarder")
        // Each command the forwarder needs is wrapped in a command line and started over SSH.
        val forwarder = DockerSocketToTcpForwarder(forwarderScope) {
          startProcess(sshConfig, GeneralCommandLine(it))
        }

        // The forwarder's connection info is turned into environment variables, which point the
        // local CLI at the forwarder instead of a local daemon.
        val process = commandLine.withEnvironment(forwarder.connectionInfo.createEnvVars()).createProcess()
        // Closing on exit ties one forwarder to one CLI process. Without it the forwarder would
        // outlive the command.
        process.asyncOnExit(commandLine.commandLineString) {
          forwarder.close()
        }
        // The caller receives the local process, not the remote one.
        process
      }
    }

  override suspend fun createEditors(context: ConfiguratorContext): ContributedEditors? {
    val tool = context.containerManagementTool
    // A null tool or docker or podman gets the SSH editor. Any other tool gets null.
    if (tool == null || tool in listOf(dockerTool, podmanTool)) {
      return ContributedEditors(MyEditor(tool))
    }
    return null
  }
  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // An editor of any other type is always reported as modified.
    return editor !is MyEditor || editor.isModified(baseline)
  }

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig {
    val sshConfig = findSshConfig(config)
    // If testConnection throws, the exception propagates, so binary paths are not updated and no
    // agent config is returned.
    withContext(Dispatchers.IO) {
      testConnection(sshConfig)
    }
    val connectionBuilder = sshConfig.toConnectionBuilder()

    // The paths must be updated before the socket factory below reads dockerExePath.
    config.updateBinaryPaths()

    return DockerAgentConfig.WithConnectionViaSocket {
      // The agent talks to the remote daemon through 'docker system dial-stdio' run over SSH.
      ProcessBasedDummySocket {
        // With dockerExePath "docker" the remote command is "docker system dial-stdio". It runs
        // again for each socket the agent opens.
        val command = "${config.dockerExePath} system dial-stdio"
        val process = connectionBuilder.execBuilder(command).execute()
        process.logNonZeroExitCode(command, LOGGER)
      }
    }
  }

  private fun findSshConfig(config: DockerCloudConfiguration): SshConfig {
    // A missing id raises IllegalStateException, while an id the manager doesn't know raises
    // IllegalArgumentException.
    val sshConfigId = config.contributedData?.get("DockerSshConnectionConfigurator.SshConfigId")
                      ?: throw IllegalStateException("SSH machine required")

    // Uses the same getInstance(null) lookup as the editor, so ids chosen there resolve here.
    return SshConfigManager.getInstance(null)
      .findConfigById(sshConfigId)
      ?: throw IllegalArgumentException("Failed to find SSH config with id '$sshConfigId'")
  }

  private class MyEditor(private val containerManagementTool: ContainerManagementTool?) : ContributedEditor() {
    /**
     * reload fills the combo box once, when the editor is built.
     */
    private val sshConfigComboBox = SshConfigComboBox(null, this, SshConfigVisibility.App).apply {
      reload()
    }

    override fun createEditor() = sshConfigComboBox

    fun isModified(config: DockerCloudConfiguration): Boolean {
      val contributedData = config.contributedData ?: mapOf()
      // A stored id and a selected id that are both null count as unmodified.
      return contributedData["DockerSshConnectionConfigurator.SshConfigId"] != sshConfigComboBox.selectedPresentableId?.id
    }

    override fun resetEditorFrom(model: DockerCloudConfiguration) {
      val contributedData = model.contributedData ?: mapOf()
      val sshConfigId = contributedData["DockerSshConnectionConfigurator.SshConfigId"]
      val sshConfig = SshConfigManager.getInstance(null).findConfigById(sshConfigId)
      sshConfigComboBox.select(sshConfig)
    }

    override fun applyEditorTo(model: DockerCloudConfiguration) {
      val sshConfigId = sshConfigComboBox.selectedPresentableId?.id
      // If the model has no map yet, a new one is attached first, so the writes below stay on the
      // model.
      val contributedData = model.contributedData ?: mutableMapOf<String, String>().also {
        model.contributedData = it
      }

      if (sshConfigId == null) {
        contributedData.remove("DockerSshConnectionConfigurator.SshConfigId")
      }
      else {
        contributedData["DockerSshConnectionConfigurator.SshConfigId"] = sshConfigId
      }

      // A null tool removes the key, so getContainerManagementTool falls back to the path-based
      // checks.
      if (containerManagementTool == null) {
        contributedData.remove("ContainerManagementTool")
      }
      else {
        contributedData["ContainerManagementTool"] = containerManagementTool.id
      }
    }
  }

  override fun getContainerManagementTool(config: DockerCloudConfiguration): ContainerManagementTool? {
    val contributedData = config.contributedData
    val explicitContainerManagementToolId = contributedData?.get("ContainerManagementTool") as String?
    if (explicitContainerManagementToolId != null) {
      // An unknown stored id falls back to docker instead of returning null.
      return ContainerManagementTool.findByIdOrNull(explicitContainerManagementToolId) ?: dockerTool
    }

    // autoDetectExePaths is nullable: both null and true take this branch.
    if (config.autoDetectExePaths != false) {
      // Auto-detected paths are treated as docker.
      return dockerTool
    }

    val dockerExePath = config.dockerExePath
    // "/usr/bin/podman" gives podman, while "/usr/bin/docker" or a null path gives docker.
    if (dockerExePath != null && dockerExePath.contains("podman")) {
      return podmanTool
    }
    else {
      return dockerTool
    }
  }

  companion object {
    /**
     * Logs non-zero exit codes of the dial-stdio processes.
     */
    private val LOGGER = logger<DockerSshConnectionConfigurator>()
  }
}
