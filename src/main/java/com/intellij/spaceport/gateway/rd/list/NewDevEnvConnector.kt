/*
 * Waits, under the coroutine's lifetime, for the given dev environment's view model to appear in
 * the list, then starts a connection through its connect view model.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import kotlinx.coroutines.CoroutineScope
import libraries.coroutines.extra.coroutineLifetime

internal class NewDevEnvConnector(
    private val factory: SpaceGatewayRdManagingComponentFactory,
    private val rdListVm: SpaceGatewayRdListVm,
    private val devEnv: Ref<Rd_Workspace>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lt = coroutineLifetime()
        val vm = factory.awaitForRdWorkspaceVmInList(lt, rdListVm, devEnv)
        // If the wait yields no view model or connect view model, the method returns without
        // connecting.
        val connectVm = vm?.connectVm ?: return
        connectVm.connect()
    }
}
