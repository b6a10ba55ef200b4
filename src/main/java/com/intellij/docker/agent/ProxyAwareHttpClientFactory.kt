/*
 * Builds a Ktor HTTP client on the Java engine, configured from services looked up in
 * ServicesRegistrar. The proxy settings service supplies both the engine proxy and a Basic
 * Proxy-Authorization header added to every request. A registered SSL context provider sets the
 * engine's SSL context. Lookups run anew for each client built.
 */
package com.intellij.docker.agent

import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Base64
import javax.net.ssl.SSLContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object ProxyAwareHttpClientFactory {
  data class ProxyData(
    val type: Proxy.Type,
    val host: String,
    val port: Int,
    val credentialsProvider: (() -> ProxyCredentials)? = null
  )

  data class ProxyCredentials(val login: String, val plainPassword: String)

  fun newClientUsingProxyIfPossible(): HttpClient {
    return HttpClient(Java) {
      getProxyConfig()?.let { proxy ->
        engine { this.proxy = proxy }
        // Only reached when a non-DIRECT proxy exists, so DIRECT settings never send credentials.
        getProxyHeader()?.let { proxyHeader ->
          defaultRequest { header(HttpHeaders.ProxyAuthorization, proxyHeader) }
        }
      }
      getSslContext()?.let { engine { config { sslContext(it) } } }
      // Installed without defaults, letting individual requests set their own timeouts.
      install(HttpTimeout)
    }
  }

  private fun getProxyHeader(): String? {
    val proxySettingsService = ServicesRegistrar.get(ServicesRegistrar.PROXY_SETTINGS_SERVICE)
    val data = proxySettingsService?.invoke()
    val proxyAuth = data?.credentialsProvider?.invoke()
    return proxyAuth?.let {
      // Kotlin encodes as UTF-8; login "a" with password "b" becomes "a:b", encoded "YTpi".
      val authStringBinary = "${it.login}:${it.plainPassword}".toByteArray()
      val authStringEnc = Base64.getEncoder().encodeToString(authStringBinary)
      "Basic $authStringEnc"
    }
  }

  private fun getProxyConfig(): Proxy? {
    val proxySettingsService = ServicesRegistrar.get(ServicesRegistrar.PROXY_SETTINGS_SERVICE)
    val proxyData = proxySettingsService?.invoke()
    return proxyData?.let { data ->
      val proxyAddress = InetSocketAddress(data.host, data.port)
      // The address is built before the type check, so a port outside 0..65535 throws even for
      // DIRECT.
      if (data.type == Proxy.Type.DIRECT) null else Proxy(data.type, proxyAddress)
    }
  }

  private fun getSslContext(): SSLContext? {
    val sslContextProviderService = ServicesRegistrar.get(ServicesRegistrar.SSL_CONTEXT_PROVIDER_SERVICE)
    return sslContextProviderService?.invoke()
  }
}
