/*
 * Shared setup for the registry tests: a server SSL context built from the bundled PKCS12 key
 * store, a host-side registration of services that trusts the same store and uses no proxy, and
 * tree(), which flattens a registry into nested maps for a one-line comparison. The key store is
 * loaded once, when the file's top-level values are first used.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.ProxyAwareHttpClientFactory.ProxyData
import com.intellij.docker.agent.ServicesRegistrar
import java.net.Proxy
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import standin.registry.RegistryData

/** The stand-ins' self-signed certificate and key (test data). */
private val keyStore = KeyStore.getInstance("PKCS12").apply {
  RegistryData::class.java.getResourceAsStream("/registry/standin.p12")!!.use { load(it, "changeit".toCharArray()) }
}

val serverSslContext: SSLContext = SSLContext.getInstance("TLS").apply {
  // Server side: key managers only, with default trust and randomness.
  init(KeyManagerFactory.getInstance("PKIX").apply { init(keyStore, "changeit".toCharArray()) }.keyManagers, null, null)
}

/** Does the host's part: its SSL context trusts the stand-ins' certificate, and no proxy. */
fun registerHostServices() {
  val trusting = SSLContext.getInstance("TLS").apply {
    // Client side: trust comes only from the certificates in the same key store.
    init(null, TrustManagerFactory.getInstance("PKIX").apply { init(keyStore) }.trustManagers, null)
  }
  ServicesRegistrar.register(ServicesRegistrar.SSL_CONTEXT_PROVIDER_SERVICE) { trusting }
  // A DIRECT proxy, so requests go straight to the local servers.
  ServicesRegistrar.register(ServicesRegistrar.PROXY_SETTINGS_SERVICE) { ProxyData(Proxy.Type.DIRECT, "127.0.0.1", 0) }
}

/** Namespace label → repository name → tag names. */
suspend fun DockerRegistry.tree(): Map<String, Map<String, List<String>>> =
  getNamespaces().associate { ns -> ns.label to ns.getRepositories().associate { repo -> repo.name to repo.getTags().map { it.name } } }
