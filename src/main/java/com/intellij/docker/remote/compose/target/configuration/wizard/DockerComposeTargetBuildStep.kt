/*
 * Shows, in a wizard step, what the target's compose service prints when it runs `env` on the
 * chosen Docker server. A read-only text area doubles as the console that the introspection writes
 * into. Each getComponent call looks up the server and starts the script again.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities

/** Starts the service once (`env`) and shows what it prints: the target is reachable and its environment known. */
class DockerComposeTargetBuildStep(private val model: DockerComposeTargetWizardModel) : AbstractWizardStepEx("Introspecting") {
  private val console = object : JTextArea(20, 80), ConsoleView {
    // Printing may come from a background thread, so each append is queued on the Swing event
    // thread. The content type is not used.
    override fun print(text: String, contentType: ConsoleViewContentType) = SwingUtilities.invokeLater { append(text) }
  }

  override fun getComponent(): JComponent {
    val server = model.subject.dockerServer?.configuration
    // Without a server nothing runs, and this message is all the step shows.
    if (server == null) console.append("No Docker server is configured\n")
    else DockerComposeIntrospectable(RemoteDockerRuntime.create(server, model.project), model.subject, console, model.project)
      .promiseExecuteScript(listOf("env"))
    return JScrollPane(console.apply { isEditable = false })
  }
}
