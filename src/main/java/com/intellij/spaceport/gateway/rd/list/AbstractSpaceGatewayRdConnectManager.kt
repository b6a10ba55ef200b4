/*
 * Caches one connect view model per dev environment id and discards the whole cache whenever the
 * observed workspace changes. Every cached model is created on a shared connection lifetime, which
 * is replaced on each workspace change.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.Rd_Workspace
import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.utils.LifetimedDisposable
import libraries.coroutines.extra.LifetimeSource
import libraries.coroutines.extra.nested
import runtime.reactive.Property

abstract class AbstractSpaceGatewayRdConnectManager : LifetimedDisposable by LifetimedDisposable() {
    abstract val context: AbstractSpaceGatewayContext

    /**
     * Nested in the manager's lifetime; every cached view model is created with it, so terminating
     * it ends them together.
     */
    private var connectionLifetime: LifetimeSource = lifetime.nested()
    private val connectVms = mutableMapOf<String, SpaceGatewayRdListConnectVm>()

    init {
        context.workspaceComponent().workspace.forEach(lifetime) {
            // Old models are ended before the map is cleared, and models created later get the
            // fresh lifetime.
            connectionLifetime.terminate()
            connectionLifetime = lifetime.nested()
            connectVms.clear()
        }
    }

    fun getConnectVm(space: Workspace, devEnv: Property<Rd_Workspace>): SpaceGatewayRdListConnectVm {
        // Keyed by the id read at the first request; later id changes in `devEnv` do not re-key
        // the entry.
        return connectVms.getOrPut(devEnv.value.id) {
            SpaceGatewayRdListConnectVm(connectionLifetime, space, devEnv, context)
        }
    }
}
