/*
 * Builds a horizontal panel holding a link that starts a connection to one dev environment. While
 * the lifetime lasts, the link's text follows the connect view model's name and its enabled state
 * follows the connection status.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.ui.components.ActionLink

import javax.swing.JComponent

import libraries.coroutines.extra.Lifetime

object SpaceGatewayRdWorkspaceConnectionComponentFactory {

    fun create(lt: Lifetime, workspaceVm: SpaceGatewayDevEnvComponentVm): JComponent {
        val component = horizontalPanel(5)
        component.removeAll()
        val connectLabel = createConnectLabel(lt, workspaceVm)
        component.add(connectLabel)
        component.revalidate()
        component.repaint()
        return component
    }

    private fun createConnectLabel(lt: Lifetime, workspaceVm: SpaceGatewayDevEnvComponentVm): JComponent {
        val connectVm = workspaceVm.connectVm
        val connectLabel = ActionLink("") {
            // When the instance type is frozen, the dialog is shown first, and the connection is
            // then started as well.
            if (workspaceVm.instanceType.value?.frozen == true) {
                SpaceGatewayFrozenDevEnvDialog.show()
            }
            connectVm.connect()
        }

        // Keeps the link visible, but disabled, while the status does not allow connecting.
        connectLabel.autoHideOnDisable = false

        // The subscription ends with the lifetime.
        connectVm.name.forEach(lt) { rdWorkspaceName: String ->
            connectLabel.text = rdWorkspaceName
        }
        connectVm.connectionStatus.forEach(lt) { connectionState: SpaceGatewayRdListConnectVm.ConnectionState ->
            connectLabel.isEnabled = connectionState.allowedToConnect
        }
        return connectLabel
    }

}
