// Stand-in for the launcher's dispatch of its URL scheme: `launcher://connect#<parameters>` goes to the first
// applicable connection provider (its handle's frame is opened), `launcher://<key><rest>` to the URL handlers until one
// takes the key. The launcher window registers the connectors' handlers and providers here.
package com.jetbrains.gateway.api

import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

object GatewayUrlDispatcher {
  const val SCHEME = "launcher://"
  val urlHandlers = CopyOnWriteArrayList<GatewayUrlHandler>()
  val connectionProviders = CopyOnWriteArrayList<GatewayConnectionProvider>()

  fun isLauncherUrl(url: String) = url.startsWith(SCHEME)

  /** The handle of a connect link, the promise of a URL handler, or null when nothing takes the address. */
  suspend fun dispatch(url: String, requestor: ConnectionRequestor = ConnectionRequestor.External): Any? {
    require(isLauncherUrl(url)) { "Not a launcher address: $url" }
    val address = url.removePrefix(SCHEME)
    val key = address.takeWhile { it != '?' && it != '#' && it != '/' }
    val rest = address.removePrefix(key).removePrefix("/")
    if (key == "connect") {
      val parameters = rest.removePrefix("#").removePrefix("?").split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
      }
      val provider = connectionProviders.firstOrNull { it.isApplicable(parameters) } ?: return null
      return provider.connect(parameters, requestor)?.also { it.customConnectionFrame() }
    }
    return urlHandlers.firstNotNullOfOrNull { it.tryConnect(key, rest, requestor) }
  }
}
