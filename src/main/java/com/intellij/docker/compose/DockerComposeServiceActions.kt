/*
 * Builds the run-marker actions for one compose file. Each action, when performed, starts a
 * background task that builds a compose command line with the file added and hands it to the
 * creator's `runCompose`. `ForAllServices` and `ForSingleService` differ only in their labels and
 * in the builders they supply.
 */
package com.intellij.docker.compose

import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRestartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStopCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeUpCliBuilder
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

/**
 * The actions of a compose file's run markers: `docker compose` commands on the file, for all its
 * services or for one.
 */
sealed class DockerComposeServiceActions(private val creator: DockerRunConfigurationCreator, private val file: VirtualFile) {
  abstract fun createActions(): List<DumbAwareAction>

  /**
   * `builder` is a factory called on every run, so each click gets a fresh builder. `text` serves
   * both as the action's label and as the background task's title.
   */
  protected fun action(text: String, icon: Icon, builder: () -> AbstractDockerComposeCmdCliBuilder<*>): DumbAwareAction =
    object : DumbAwareAction(text, null, icon) {
      override fun actionPerformed(e: AnActionEvent) {
        // `e.project` may be null; the task is still created with it.
        ProgressManager.getInstance().run(object : Task.Backgroundable(e.project, text) {
          override fun run(indicator: ProgressIndicator) {
            // Bridges the blocking task to the suspending `runCompose`, cancelling it when the
            // task's progress is cancelled.
            runBlockingCancellable {
              // The file is passed as the compose file, e.g. `up -d` becomes an `up -d` on this
              // file's path.
              val commandLine = builder().withFiles(listOf(file.toNioPath())).build()
              creator.runCompose(commandLine, ::println)
            }
          }
        })
      }
    }

  /**
   * Whole-file actions: up detached, stop, and down.
   */
  class ForAllServices(creator: DockerRunConfigurationCreator, file: VirtualFile) : DockerComposeServiceActions(creator, file) {
    override fun createActions() = listOf(
      action(DockerComposeBundle.message("DockerComposeServiceActions.up.all"), AllIcons.Actions.Execute) { DockerComposeUpCliBuilder().withDetached() },
      action(DockerComposeBundle.message("DockerComposeServiceActions.stop.all"), AllIcons.Actions.Suspend) { DockerComposeStopCliBuilder() },
      action(DockerComposeBundle.message("DockerComposeServiceActions.down.all"), AllIcons.Actions.Suspend) { DockerComposeDownCliBuilder() },
    )
  }

  class ForSingleService(private val service: String, creator: DockerRunConfigurationCreator, file: VirtualFile) : DockerComposeServiceActions(creator, file) {
    override fun createActions() = listOf(
      action(DockerComposeBundle.message("DockerComposeServiceActions.up.service", service), AllIcons.Actions.Execute) {
        // Detached, so `up` returns once the service's containers start instead of streaming their
        // output.
        DockerComposeUpCliBuilder().withDetached().withServices(service)
      },
      action(DockerComposeBundle.message("DockerComposeServiceActions.restart.service", service), AllIcons.Actions.Restart) {
        // Restarts only the named service.
        DockerComposeRestartCliBuilder().withServices(service)
      },
      action(DockerComposeBundle.message("DockerComposeServiceActions.stop.service", service), AllIcons.Actions.Suspend) {
        // Stops only the named service, leaving its containers in place.
        DockerComposeStopCliBuilder().withServices(service)
      },
    )
  }
}
