package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import javax.swing.JComponent
import javax.swing.JLabel

/** The custom tool the new target is made for. */
class DockerComposeConfigureCustomToolStep(private val model: DockerComposeTargetWizardModel) : AbstractWizardStepEx("Custom tool") {
  /**
   * Shows "none" when the wizard was opened without a runtime type.
   */
  override fun getComponent(): JComponent = JLabel("Custom tool: " + (model.languageType?.displayName ?: "none"))
}
