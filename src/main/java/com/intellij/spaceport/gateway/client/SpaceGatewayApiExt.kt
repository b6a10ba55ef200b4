/*
 * Wraps two SpaceGatewayApi fetches in lifetime-bound polling: each function passes its fetch to
 * poll as the block and returns the resulting PolledStateFlow. A polling error is logged and
 * terminates the given lifetime, so the flow and everything else tied to that lifetime stop
 * together.
 */
package com.intellij.spaceport.gateway.client

import com.intellij.openapi.diagnostic.logger
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.utils.PolledStateFlow
import com.intellij.spaceport.gateway.utils.poll
import libraries.coroutines.extra.LifetimeSource

private val LOG = logger<SpaceGatewayApi>()

suspend fun SpaceGatewayApi.devEnv(lt: LifetimeSource, id: String): PolledStateFlow<RdWorkspace> {
  LOG.info("Poll dev env $id")
  // Terminating lt ends this polling along with every other job bound to the same lifetime.
  return lt.poll(name = "dev env $id", onException = { e ->
    LOG.info("Error during dev env $id polling", e)
    lt.terminate()
  }
  ) {
    rdWorkspace(id)
  }
}

suspend fun SpaceGatewayApi.connectionInfo(lt: LifetimeSource, id: String): PolledStateFlow<RdGatewayConnectionInfo?> {
  LOG.info("Poll dev env $id connection info")
  return lt.poll(name = "dev env $id", onException = { e ->
    LOG.info("Error during dev env $id polling", e)
    lt.terminate()
  }
  ) {
    rdGatewayConnectionInfo(id)
  }
}
