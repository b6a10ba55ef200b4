/* Stand-in for the HTTP client framework's engine types (io.ktor): only the members this project calls. */
package io.ktor.client.engine

import java.net.Proxy

interface HttpClientEngineFactory<T : HttpClientEngineConfig> {
  fun create(): T
}

open class HttpClientEngineConfig {
  var proxy: Proxy? = null
}
