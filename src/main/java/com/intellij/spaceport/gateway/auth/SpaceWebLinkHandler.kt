/*
 * Handles Gateway links that open a Space dev environment. isApplicable accepts a parameter map
 * only when it has a newui key, a type of rd-spinoff and every required key. connect turns the map
 * into SpaceConnectionData, gives up if parsing fails or the same data is already in progress, and
 * otherwise returns a handle while the connection runs in the background. That background job
 * reaches the Space server, loads the dev environment and connects through the rd connect manager.
 * If the server cannot be reached, an error dialog with a web link is shown instead.
 */
package com.intellij.spaceport.gateway.auth

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.spaceport.SpaceportIcons
import com.intellij.spaceport.gateway.client.data.convertToDevEnvStatus
import com.intellij.spaceport.gateway.connection.ShowSpaceTabGatewayConnectionHandle
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayFrozenDevEnvDialog
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionData
import com.intellij.ui.components.BrowserLink
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayConnectionProvider
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import runtime.reactive.property
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import kotlin.time.Duration.Companion.seconds

@Suppress("UnstableApiUsage")
class SpaceWebLinkHandler : GatewayConnectionProvider {
  /**
   * Connections in progress, shared across connect calls; equality of SpaceConnectionData decides
   * what counts as a duplicate.
   */
  private val connections: MutableSet<SpaceConnectionData> = mutableSetOf()
  /**
   * workspaceId/wsId and spaceInstance/apiUrl are not listed here, yet buildConnectionData also
   * needs one key of each pair, so an applicable link can still fail to parse.
   */
  private val requiredParams = setOf("wsStatus", "wsNumber", "pKey",
                                     "pName", "ideTypeId", "ideBuild",
                                     "code")

  override fun isApplicable(parameters: Map<String, String>): Boolean =
    parameters.keys.contains("newui") && listOf("rd-spinoff").contains(
      parameters["type"]) && parameters.keys.containsAll(requiredParams)

  override suspend fun connect(parameters: Map<String, String>, requestor: ConnectionRequestor): GatewayConnectionHandle? {
    // The code value is masked in the log; all other values are written as they are.
    LOG.info("Starting connection from link ${requestor.name()}, with ${parameters.mapValues { (key, value) -> if (key == "code") "***" else value }}")
    val connectionData = buildConnectionData(parameters)
    if (connectionData == null) {
      // The required keys minus the present ones; e.g. a link without pKey logs [pKey]. The set is
      // empty when parsing failed on a non-numeric wsNumber or a missing id or server key.
      val missingParams = requiredParams.toMutableSet()
      missingParams.removeAll(parameters.keys)
      LOG.info("Missing required params $missingParams ")

      return null
    }
    // A second link for equal data returns null and starts nothing.
    if (connections.contains(connectionData)) {
      LOG.info("Connection to ${connectionData.workspaceId} is already started")
      return null
    }
    val connectionHandle = showSpaceTabGatewayConnectionHandle(connectionData)
    // addUnique ties the entry to the handle's lifetime, so the entry is dropped once that
    // lifetime terminates and the same link can be opened again.
    connections.addUnique(connectionHandle.lifetime, connectionData)
    return connectionHandle
  }

  /**
   * The background connection is launched before the handle exists, so the handle itself does not
   * drive it.
   */
  private fun showSpaceTabGatewayConnectionHandle(connectionData: SpaceConnectionData): GatewayConnectionHandle {
    startNewConnectionInList(connectionData)
    return ShowSpaceTabGatewayConnectionHandle(LifetimeDefinition(), connectionData)
  }

  private fun startNewConnectionInList(connectionData: SpaceConnectionData) {
    // Network work runs on the IO dispatcher under a fresh lifetime of its own.
    LifetimeDefinition().launch(Dispatchers.IO) {
      val space = try {
        connectionData.context.connectToSpace(connectionData.spaceServer)
      }
      catch (e: Exception) {
        // The dialog is a Swing component, so it is shown on the UI context. A message-less
        // exception falls back to the bundle's generic error text.
        withUiContext {
          val message = e.message
                        ?: SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected.error")
          AuthErrorDialog(message, connectionData.workspaceLink).show()
        }
        return@launch
      }
      // Loading happens only after the server connection succeeded; a failure here is not caught.
      val devEnv = connectionData.context.loadDevEnv(space, connectionData.workspaceId)
      val instanceTypeFrozen = devEnv.instanceTypeFrozen
      launch {
        val connectVm = connectionData.context.rdConnectManager().getConnectVm(space, devEnv.property())
        // a frozen instance type is reported to the user before connecting
        if (instanceTypeFrozen) {
          withUiContext {
            SpaceGatewayFrozenDevEnvDialog.show()
          }
        }
        connectVm.connect()
      }
    }
  }

  /**
   * Returns null at the first missing key or at a wsNumber that is not an integer. workspaceId
   * wins over wsId, and spaceInstance wins over apiUrl. eta is optional: "90" becomes 90 seconds,
   * while a missing or non-numeric value becomes null.
   */
  private fun buildConnectionData(parameters: Map<String, String>): SpaceConnectionData? {
    val workspaceId = parameters["workspaceId"] ?: parameters["wsId"] ?: return null
    val workspaceNumber = parameters["wsNumber"]?.toIntOrNull() ?: return null
    val workspaceStatus = parameters["wsStatus"] ?: return null
    val server = parameters["spaceInstance"] ?: parameters["apiUrl"] ?: return null
    val devEnvTypeCode = parameters["ideTypeId"] ?: return null
    val devEnvBuild = parameters["ideBuild"] ?: return null
    val spaceCode = parameters["code"] ?: return null
    val projectName = parameters["pName"] ?: return null
    val projectKey = parameters["pKey"] ?: return null
    val estimatedTimeToStart = parameters["eta"]?.toIntOrNull()?.seconds
    val currentSpace = SpaceportGatewayContext

    return SpaceConnectionData(workspaceId, convertToDevEnvStatus(workspaceStatus), workspaceNumber, projectKey, projectName,
                               server, devEnvBuild, devEnvTypeCode, spaceCode, estimatedTimeToStart, currentSpace)
  }

  companion object {
    private val LOG = logger<SpaceWebLinkHandler>()
  }


  /**
   * Has no parent component and only an OK button. It shows the error beside an icon, plus a link
   * that opens workspaceLink in the browser.
   */
  internal class AuthErrorDialog(@Nls val errorText: String, @NonNls val workspaceLink: String) : DialogWrapper(null) {
    init {
      title = SpaceportGatewayBundle.message("connection.window.title")
      isResizable = false
      // DialogWrapper builds its UI in init(), so the title and resizability are set first.
      init()
    }

    override fun createActions(): Array<Action> = arrayOf(okAction)

    override fun createCenterPanel(): JComponent {
      val openInWebBtn = BrowserLink(SpaceportGatewayBundle.message("open.in.ide.dialog.open.in.web"), workspaceLink)
      return panel {
        row {
          cell(JLabel(errorText, SpaceportIcons.Error, JLabel.LEFT))
        }
        row {
          cell(openInWebBtn)
        }
      }.apply {
        // Clearing opacity and background lets the dialog's own background show through the panel.
        isOpaque = false
        background = null
      }
    }
  }
}
