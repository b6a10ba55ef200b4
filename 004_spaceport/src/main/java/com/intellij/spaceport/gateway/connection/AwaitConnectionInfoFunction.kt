package com.intellij.spaceport.gateway.connection

import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace

private class AwaitConnectionInfoFunction {

    /**
     * Pairs the workspace with its connection info unchanged; nothing is awaited, so it returns at
     * once.
     */
    suspend operator fun invoke(devEnv: RdWorkspace, connectionInfo: RdGatewayConnectionInfo):
            Pair<RdWorkspace, RdGatewayConnectionInfo> {
        return devEnv to connectionInfo
    }

}
