/*
 * Registers an application-level service that gives the shared connect-manager base class
 * SpaceportGatewayContext as its context, and getInstance looks that service up from the
 * application.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.list

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.spaceport.gateway.rd.list.AbstractSpaceGatewayRdConnectManager
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext

@Service
class SpaceportGatewayRdConnectManager : AbstractSpaceGatewayRdConnectManager() {
    /**
     * The getter returns the SpaceportGatewayContext object itself on each access instead of
     * holding it in a field.
     */
    override val context: SpaceportGatewayContext
        get() = SpaceportGatewayContext

    companion object {
        @JvmStatic
        fun getInstance(): SpaceportGatewayRdConnectManager {
            return ApplicationManager.getApplication().service<SpaceportGatewayRdConnectManager>()
        }
    }
}
