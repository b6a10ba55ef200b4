/* Stand-in for the HTTP client framework's Java engine (io.ktor): the JDK's java.net.http client. */
package io.ktor.client.engine.java

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory

object Java : HttpClientEngineFactory<JavaHttpConfig> {
  override fun create(): JavaHttpConfig = JavaHttpConfig()
}

class JavaHttpConfig : HttpClientEngineConfig() {
  internal val builderConfigs = mutableListOf<java.net.http.HttpClient.Builder.() -> Unit>()

  fun config(block: java.net.http.HttpClient.Builder.() -> Unit) {
    builderConfigs += block
  }
}
