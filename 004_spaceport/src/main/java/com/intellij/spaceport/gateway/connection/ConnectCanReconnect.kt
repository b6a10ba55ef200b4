package com.intellij.spaceport.gateway.connection

import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

private class ConnectCanReconnect
    (private val currentConnectionInfo: RdGatewayConnectionInfo,
     private val connection: RelayStableConnection,
     private val canReconnect: CompletableDeferred<Boolean>) : FlowCollector<RdGatewayConnectionInfo?> {
    // A null value means the info disappeared; it still counts as changed, and its fingerprint
    // becomes null.
    override suspend fun emit(value: RdGatewayConnectionInfo?) {
        if (value != currentConnectionInfo) {
            // Reconnect only when the link fingerprint differs, not on any info change
            val oldFp = connection.getOriginalLinkFingerprint(currentConnectionInfo.originalLink)
            val newFp = value?.originalLink?.let { connection.getOriginalLinkFingerprint(it) }
            // Equal fingerprints with different info only log a warning, so the deferred stays
            // incomplete and no reconnect happens.
            if (oldFp != newFp) {
                RelayStableConnection.LOG.info(
                    "Dev env connection info was changed (fingerprint was changed): ${currentConnectionInfo.originalLink} -> ${value?.originalLink}")
                // Completing an already completed deferred is a no-op, so repeated emissions
                // cannot flip the result.
                canReconnect.complete(true)
            } else {
                RelayStableConnection.LOG.warn(
                    "Dev env connection info was changed (fingerprint wasn't changed): ${currentConnectionInfo.originalLink} -> ${value?.originalLink}")
            }
        }
    }
}
