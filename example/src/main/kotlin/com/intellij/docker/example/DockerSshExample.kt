package com.intellij.docker.example

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.connection.DockerConnectionConfigurator.ConfiguratorContext
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.ssh.DockerSshConnectionConfigurator
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import java.awt.GraphicsEnvironment
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * `docker-ssh <user@host[:port]> [key file]`: the host saves an SSH configuration for the address and
 * a Docker server whose connection the SSH configurator contributes. The configurator tests the
 * connection and configures the agent's (`docker system dial-stdio` over SSH); the agent prints the
 * engine's version, containers and images; the configurator's docker and compose CLIs run `docker
 * version` and `docker compose version`. Its settings editor then opens in a dialog (on a display; OK
 * is pressed after EXAMPLE_UI_SECONDS, default 5) and what it applies is printed.
 */
fun dockerSshExample(args: List<String>) {
  val address = args.firstOrNull() ?: run {
    System.err.println("usage: docker-ssh <user@host[:port]> [key file]")
    exitProcess(2)
  }
  // Without '@' the whole address is the host part, and the username is the whole address too.
  val hostAndPort = address.substringAfter('@')
  // The port defaults to 22 when no ':' follows the host. A non-numeric port throws
  // NumberFormatException.
  val sshConfig = SshConfig(host = hostAndPort.substringBefore(':'), port = hostAndPort.substringAfter(':', "22").toInt(),
                            username = address.substringBefore('@'), keyPath = args.getOrNull(1))
  SshConfigManager.getInstance(null).configs += sshConfig
  // contributedData is how the SSH configurator finds the saved SSH configuration, by its id.
  val config = DockerCloudConfiguration("ssh://$address").apply { contributedData = mutableMapOf("DockerSshConnectionConfigurator.SshConfigId" to sshConfig.id) }
  val configurator = DockerSshConnectionConfigurator()
  println("${configurator.label} connection to $sshConfig, tool: ${configurator.getContainerManagementTool(config)}")

  val editor = runBlocking {
    val agent = DockerAgentImpl(CoroutineScope(SupervisorJob()))
    val cliFacade = LocalDockerCliFacade()
    // The auth provider is built per connection, from the same CLI facade the agent uses.
    agent.connect(configurator.configureConnection(config), cliFacade) { DockerAuthProvider.Default(cliFacade, it) }
    try {
      printEngine(agent, "over SSH")
    }
    finally {
      // The agent is disconnected even when printing the engine fails.
      agent.disconnect()
    }
    // Both CLI calls come after the disconnect; they go through the configurator, not the agent.
    println("docker CLI over SSH: engine ${configurator.dockerCliCreator(config).version()}")
    println("compose CLI over SSH: " + configurator.dockerComposeCliCreator(config).run("version") { it.joinToString(" ").trim() })
    // The !! and single() require that the configurator contributes exactly one editor.
    configurator.createEditors(ConfiguratorContext(null))!!.editors.single()
  }
  // The editor is loaded from the configuration before it is shown, so OK applies these values
  // unless they are edited.
  editor.resetFrom(config)
  if (GraphicsEnvironment.isHeadless()) println("no display: the settings editor is not shown")
  else SwingUtilities.invokeAndWait { showEditor(editor) }
  // Applying into a fresh configuration that holds only the API URL shows just what the editor
  // writes.
  val applied = DockerCloudConfiguration(config.apiUrl)
  editor.applyTo(applied)
  println("the editor applies: ${applied.contributedData}")
  // The process exits explicitly; threads such as the agent's scope or Swing's would otherwise
  // keep it running.
  exitProcess(0)
}

/** The editor in a dialog; nobody clicks under Xvfb, so OK is pressed after EXAMPLE_UI_SECONDS. */
private fun showEditor(editor: ContributedEditor) {
  val dialog = object : DialogWrapper(true) {
    init {
      title = "Docker server over SSH"
      // init() builds the dialog's content from createCenterPanel, after the title is set.
      init()
    }

    override fun createCenterPanel() = editor.component
  }
  // An unset or non-numeric EXAMPLE_UI_SECONDS means 5 seconds.
  val seconds = System.getenv("EXAMPLE_UI_SECONDS")?.toIntOrNull() ?: 5
  // The one-shot timer is started before showAndGet, which blocks until the dialog closes. Swing
  // timers fire on the event thread, where OK may be pressed.
  Timer(seconds * 1000) { dialog.okAction.actionPerformed(null) }.apply { isRepeats = false }.start()
  println("dialog '${dialog.title}' closed, OK: ${dialog.showAndGet()}")
}
