// Stand-in for the launcher's URL handler extension (com.jetbrains.gateway.api.GatewayUrlHandler): takes a
// launcher-scheme address `launcher://<key><rest>`; null means the key is not its own.
package com.jetbrains.gateway.api

import org.jetbrains.concurrency.Promise

interface GatewayUrlHandler {
  fun tryConnect(key: String, rest: String, requestor: ConnectionRequestor): Promise<Unit>?
}
