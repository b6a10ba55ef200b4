package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import javax.swing.JComponent
import javax.swing.JLabel

/** The language runtime the new target is made for. */
class DockerComposeConfigureLanguageStep(private val model: DockerComposeTargetWizardModel) : AbstractWizardStepEx("Language runtime") {
  /**
   * Shows "none" when the wizard was opened without a runtime type.
   */
  override fun getComponent(): JComponent = JLabel("Language runtime: " + (model.languageType?.displayName ?: "none"))
}
