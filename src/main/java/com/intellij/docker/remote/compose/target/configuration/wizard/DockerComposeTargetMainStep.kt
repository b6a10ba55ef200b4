package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import javax.swing.JComponent

/** The server, compose files, service, project name and variables of the new target; kept as the target's name. */
class DockerComposeTargetMainStep(private val model: DockerComposeTargetWizardModel) : AbstractWizardStepEx("Docker Compose") {
  override fun getComponent(): JComponent = model.configurable.createComponent()

  override fun commit() {
    // The display name is reset after apply, so it is made from the values just written.
    model.configurable.apply()
    model.subject.resetDisplayName()
  }
}
