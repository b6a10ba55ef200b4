/*
 * View model for one dev environment row in the Gateway list. It wraps the reactive workspace
 * property, derives the shown state and error info from it, and builds the row's menu of extra
 * actions. `state` prefers a local override over the server state, and `errorState` pairs that
 * state with the server's reason. Most actions are derived properties rebuilt whenever `devEnv`
 * changes, and `additionalActions` collects them in a fixed order. Server calls go through
 * `rdWorkspaceService` on coroutines launched in `lt`.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.common.permissions.AppFeatureFlag
import circlet.platform.client.resolve
import circlet.rd.api.RdEnvironmentAction
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdWorkspaceService
import circlet.rd.api.spaceport.RdInstanceTypeDTO
import circlet.workspaces.Workspace
import com.intellij.ide.BrowserUtil
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.spaceport.gateway.launchBackground
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.ssh.SshConnectionDialog
import com.intellij.spaceport.utils.SpaceUrls
import java.nio.file.Path
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.asCompletableFuture
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.async
import libraries.coroutines.extra.launch
import libraries.coroutines.extra.union
import runtime.Ui
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.SequentialLifetimes
import runtime.reactive.awaitTrue
import runtime.reactive.derived
import runtime.reactive.mutableProperty
import runtime.reactive.property.map

class SpaceGatewayDevEnvComponentVm(
  private val lt: Lifetime,
  internal val space: Workspace,
  val devEnv: Property<Rd_Workspace>,
  val connectVm: SpaceGatewayRdListConnectVm,
  val instanceType: Property<RdInstanceTypeDTO?>,
) {

  val isHovered = mutableProperty(false)

  /**
   * While non-null, this replaces the server state in `state`. It starts as null, so the API state
   * is shown at first.
   */
  private val locallyChangedState = mutableProperty<RdWorkspaceState?>(null)

  /**
   * Locally changed state if one is set, otherwise the state from the API
   */
  val state: Property<RdWorkspaceState> =
    lt.map(devEnv, locallyChangedState) { currentRdWorkspace, currentLocallyChangedStatus ->
      currentLocallyChangedStatus ?: currentRdWorkspace.state
    }

  /**
   * True while the workspace has a `delayedDeletion` set. It is recomputed on every `devEnv`
   * change.
   */
  val deletionScheduled = lt.derived { devEnv.live.delayedDeletion != null }

  /**
   * Keeps the server's `stateReason` only for the three error states. Any other state maps to
   * null.
   */
  private val errorStateReason = lt.map(devEnv) { devEnv ->
    when (devEnv.state) {
      RdWorkspaceState.Unhealthy -> devEnv.stateReason
      RdWorkspaceState.Failed -> devEnv.stateReason
      RdWorkspaceState.FailedToStart -> devEnv.stateReason
      else -> null
    }
  }

  /**
   * The error state follows `state`, which may be a local override, while the reason comes from
   * the server state. For example, a local `Failed` over a server `Running` gives
   * `DevEnvErrorState(Failed, null)`.
   */
  val errorState = lt.map(state, errorStateReason) { envState, envStateReason ->
    when (envState) {
      RdWorkspaceState.Unhealthy -> DevEnvErrorState(envState, envStateReason)
      RdWorkspaceState.Failed -> DevEnvErrorState(envState, envStateReason)
      RdWorkspaceState.FailedToStart -> DevEnvErrorState(envState, envStateReason)
      else -> null
    }
  }

  val ide = lt.map(devEnv) { it.ideType }


  /**
   * `enabled` is a lambda checked each time it is called, not when the action is built. It
   * defaults to always true. `action` receives the component that invoked it.
   */
  data class AdditionalAction(
    val name: String,
    val enabled: () -> Boolean = { true },
    val action: (JComponent) -> Unit,
  )

  /**
   * Each restart takes a fresh lifetime from this via `next()`, parented to `lt`.
   */
  private val restartLifetimes = SequentialLifetimes(lt)

  /**
   * `env` is the snapshot taken when this property was derived, so `enabled` reads that snapshot.
   * It needs both the `ACTIVATE` permission and a state of `Failed` or `FailedToStart`.
   */
  private val restartAction = lt.derived {
    val env = devEnv.live
    AdditionalAction(
      name = SpaceportGatewayBundle.message("rd.list.restart"),
      enabled = {
        env.access?.availableActions?.contains(RdEnvironmentAction.ACTIVATE) == true
        && env.state in setOf(RdWorkspaceState.Failed, RdWorkspaceState.FailedToStart)
      },
      action = { restartAndConnect() }
    )
  }

  /**
   * On the UI dispatcher, this asks the server to restart the workspace. It then suspends until
   * `devEnv` reports a state outside the two failed states, and only then calls
   * `connectVm.connect()`.
   */
  private fun restartAndConnect() {
    restartLifetimes.next().launchOnUi {
      val ws = devEnv.value
      with(rdWorkspaceService(space.client.api)) {
        restartWorkspace(ws.id)
      }
      // wait until the environment has left the failed states before connecting
      devEnv.awaitTrue { it.state !in listOf(RdWorkspaceState.FailedToStart, RdWorkspaceState.Failed) }
      connectVm.connect()
    }
  }

  private val openInWebAction = AdditionalAction(
    name = SpaceportGatewayBundle.message("rd.list.open.in.web"),
    action = { openInWeb() }
  )

  private val renameAction = AdditionalAction(
    name = SpaceportGatewayBundle.message("rd.list.rename"),
    action = { rename() }
  )

  private val downloadLogs = AdditionalAction(
    name = SpaceportGatewayBundle.message("rd.list.download.logs"),
    action = { downloadLogs() }
  )

  private val reportProblemAction = AdditionalAction(
    name = SpaceportGatewayBundle.message("rd.list.report.problem"),
    enabled = {
      space.featureFlags.enabledFeatureFlags.value
        .contains(AppFeatureFlag.RdTroubleshootClientLogs.name)
    },
    action = { reportProblem(it) }
  )

  /**
   * `enabled` requires the `DELETE` permission. A click opens a yes/no dialog, and `deleteEnv`
   * runs in `lt` on `Ui` only if the user answers Yes.
   */
  private val deleteEnvAction = lt.derived {
    val env = devEnv.live
    AdditionalAction(
      SpaceportGatewayBundle.message("rd.list.delete.environment"),
      enabled = { env.access?.availableActions?.contains(RdEnvironmentAction.DELETE) == true },
      action = {
        if (MessageDialogBuilder.yesNo(
            SpaceportGatewayBundle.message("dialog.title.delete.dev.environment"),
            SpaceportGatewayBundle.message("dialog.message.delete.dev.environment.text")
          ).ask(null)) {
          launch(lt, Ui) {
            deleteEnv(this@SpaceGatewayDevEnvComponentVm)
          }
        }
      }
    )
  }

  /**
   * Enabled by the `STOP` permission in the snapshot, even though the action hibernates the
   * workspace.
   */
  private val hibernateEnvAction = lt.derived {
    val env = devEnv.live
    AdditionalAction(
      SpaceportGatewayBundle.message("rd.list.hibernate"),
      enabled = { env.access?.availableActions?.contains(RdEnvironmentAction.STOP) == true },
      action = { stopDevEnv() }
    )
  }

  private val activateEnvAction = lt.derived {
    AdditionalAction(
      SpaceportGatewayBundle.message("rd.list.activate"),
      enabled = { devEnv.live.access?.availableActions?.contains(RdEnvironmentAction.REACTIVATE) == true },
      action = {
        launch(lt, Ui) {
          activateEnv(this@SpaceGatewayDevEnvComponentVm)
        }
      }
    )
  }

  /**
   * Params are read again at click time, so no dialog opens if they have become null since
   * `enabled` was checked.
   */
  private val sshConfigAction = lt.derived {
    AdditionalAction(
      SpaceportGatewayBundle.message("rd.list.copy.ssh.config"),
      enabled = { devEnv.live.sshConnectionParams != null },
      action = {
        devEnv.value.sshConnectionParams?.let { SshConnectionDialog(it).show() }
      }
    )
  }

  /**
   * Fixed menu order. The list is rebuilt whenever any of the derived actions is recomputed.
   */
  val additionalActions: Property<List<AdditionalAction>> = lt.derived {
    listOf(
      restartAction.live,
      openInWebAction,
      hibernateEnvAction.live,
      activateEnvAction.live,
      sshConfigAction.live,
      renameAction,
      deleteEnvAction.live,
      downloadLogs,
      reportProblemAction,
    )
  }

  fun openInWeb() {
    val ws = devEnv.value
    val number = ws.number
    val projectKey = ws.project.resolve().key.key
    // The URL is built from the server and the workspace id only.
    val browseUrl = SpaceUrls.rd(space.server, ws.id)
    BrowserUtil.browse(browseUrl)
  }


  /**
   * The workspace is captured before the dialog opens. The name is checked by
   * `RenameDialogInputValidator`.
   */
  fun rename() {
    val ws = devEnv.value
    val dialog = Messages.InputDialog(
      SpaceportGatewayBundle.message("rename.dev.env.dialog.title"),
      SpaceportGatewayBundle.message("rename.dev.env.dialog.label"),
      null,
      ws.name,
      RenameDialogInputValidator()
    )
    dialog.show()
    // `inputString` is null when the dialog is cancelled, and then nothing is sent.
    val name = dialog.inputString ?: return
    lt.launchBackground {
      with(rdWorkspaceService(space.client.api)) {
        renameWorkspace(ws.id, name)
      }
    }
  }

  /**
   * `closeClient` runs only after the hibernate call returns. If that call throws, the client
   * stays open.
   */
  fun stopDevEnv() {
    launch(lt, Ui) {
      with(rdWorkspaceService(space.client.api)) {
        hibernateWorkspace(devEnv.value.id)
        connectVm.closeClient()
      }
    }
  }

  /**
   * This asks the server to cancel the scheduled deletion. `deletionScheduled` should turn false
   * once `devEnv` updates.
   */
  fun cancelDeletion() {
    launch(lt, Ui) {
      with(rdWorkspaceService(space.client.api)) {
        cancelDeletion(devEnv.value.id)
      }
    }
  }

  private fun reportProblem(parent: JComponent) {
    SpaceGatewayReport(union(lt), devEnv, space, parent).report()
  }

  /**
   * Runs as a cancellable modal task. The two downloads run one after the other, and both files
   * are revealed only after both have finished.
   */
  private fun downloadLogs() {
    val title = SpaceportGatewayBundle.message("rd.list.downloading.logs") + "…"
    object : Task.Modal(null, null, title, true) {
      override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = false

        val ideLogs = download(SpaceUrls.rdIdeLogs(space.server, devEnv.value.id), "ide-logs.", indicator)
        // Marks halfway once the IDE logs are saved, before the container logs are fetched.
        indicator.fraction = 0.5
        val containerLogs = download(SpaceUrls.rdContainerLogs(space.server, devEnv.value.id), "container-logs.", indicator)

        RevealFileAction.openFile(ideLogs)
        RevealFileAction.openFile(containerLogs)
      }

      /**
       * Runs the download on the IO dispatcher in `lt` and blocks the task thread on `get()` until
       * it completes. A failure surfaces there as an `ExecutionException` and stops the task
       * before any file is revealed.
       */
      private fun download(url: String, fileName: String, progress: ProgressIndicator): Path =
        lt.async(Dispatchers.IO) {
          downloadLogFile(fileName, progress, url, this@SpaceGatewayDevEnvComponentVm)
        }.asCompletableFuture().get()
     }.queue()
  }
}
