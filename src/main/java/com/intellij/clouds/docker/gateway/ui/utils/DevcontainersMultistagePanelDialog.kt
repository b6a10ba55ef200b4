package com.intellij.clouds.docker.gateway.ui.utils

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** A step of the deploy that asks the user: its panel, filled from the context, and what it sets there. */
interface DevcontainerDeployStage {
  fun createComponent(context: DevcontainerDeployContext): JComponent

  fun applyTo(context: DevcontainerDeployContext)
}

/** Asks the [stages] one below the other; OK sets what each asked in the context. */
class DevcontainersMultistagePanelDialog(
  project: Project?,
  private val context: DevcontainerDeployContext,
  private val stages: List<DevcontainerDeployStage>,
) : DialogWrapper(project) {
  init {
    // DialogWrapper needs init() called in the constructor before the dialog is shown.
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    // The stages are stacked top to bottom in list order, each filled from the same context.
    stages.forEach { add(it.createComponent(context)) }
  }

  override fun doOKAction() {
    // Every stage applies in list order before super closes the dialog. Cancel applies nothing, so
    // the context stays as it was.
    stages.forEach { it.applyTo(context) }
    super.doOKAction()
  }
}
