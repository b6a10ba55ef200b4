package com.intellij.spaceport.gateway.ui

import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayRdListWithFiltersVm
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayRdManagingComponentFactory
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayRdManagingUiContext
import libraries.coroutines.extra.Lifetime
import java.awt.Component
import javax.swing.JComponent

/**
 * The signed-in page: the signed-in user's dev environments (with the server, the user and sign-out in its header);
 * a page the list opens (creating an environment) takes the place of the tab's content.
 */
class SpaceGatewayLoggedComponentFactory(private val ctx: AbstractSpaceGatewayContext) {
  /**
   * Everything built here lives on lt; each call makes a new list view model.
   */
  fun create(lt: Lifetime, space: Workspace, setContentCallback: (Component) -> Unit): JComponent {
    val rdListVm = SpaceGatewayRdListWithFiltersVm(lt, ctx, space)
    // setContentCallback lets pages opened from the list replace the whole tab content.
    return SpaceGatewayRdManagingComponentFactory(ctx).create(lt, rdListVm, SpaceGatewayRdManagingUiContext(setContentCallback))
  }
}
