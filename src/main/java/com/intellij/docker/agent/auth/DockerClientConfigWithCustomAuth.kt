/*
 * Wraps docker-java's default client configuration so that registry credentials come first from a
 * custom auth provider, falling back to the delegate's own. All non-auth getters forward to the
 * delegate unchanged. The provider is built lazily from the delegate's Docker config path. Its
 * suspending lookups run inside runBlocking, so each auth call blocks the calling thread until the
 * provider answers.
 */
package com.intellij.docker.agent.auth

import com.github.dockerjava.api.model.AuthConfig
import com.github.dockerjava.api.model.AuthConfigurations
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.RemoteApiVersion
import com.github.dockerjava.core.SSLConfig
import com.intellij.docker.agent.DockerRepoTag
import kotlinx.coroutines.runBlocking
import java.net.URI

internal class DockerClientConfigWithCustomAuth(private val authProviderCreator: DockerAuthProvider.Creator,
                                                private val delegate: DefaultDockerClientConfig) : DockerClientConfig {
  private val authProvider by lazy {
    authProviderCreator.create(delegate.dockerConfigPath)
  }

  override fun effectiveAuthConfig(imageName: String): AuthConfig? {
    val dockerRepoTag = DockerRepoTag.fromString(imageName)

    // Only a non-blank registry domain from the image reference is looked up; with no domain, or a
    // null provider result, the lookup falls through to the delegate.
    dockerRepoTag.domain?.takeIf { it.isNotBlank() }?.let { host ->
      runBlocking {
        authProvider.getAuthConfig(host)
      }
    }?.let { return it }

    return delegate.effectiveAuthConfig(imageName)
  }

  override fun getAuthConfigurations(): AuthConfigurations {
    val customResults = LinkedHashMap<String, AuthConfig>()

    // The delegate's known hosts are queried first, and toSet snapshots the keys into a new set
    // before any results are collected.
    for (host in delegate.authConfigurations.configs.keys.toSet()) {
      runBlocking {
        putConfig(customResults, authProvider.getAuthConfig(host))
      }
    }

    runBlocking {
      val allHosts = authProvider.listAllSupportedHosts()
      for (host in allHosts) {
        if (customResults.containsKey(host)) continue

        putConfig(customResults, authProvider.getAuthConfig(host))
      }
    }

    // Provider results overwrite delegate entries that have equal keys, since putAll runs last.
    return delegate.authConfigurations.apply { configs.putAll(customResults) }
  }

  override fun getDockerHost(): URI = delegate.dockerHost
  override fun getApiVersion(): RemoteApiVersion = delegate.apiVersion
  override fun getRegistryUsername(): String? = delegate.registryUsername
  override fun getRegistryPassword(): String? = delegate.registryPassword
  override fun getRegistryEmail(): String? = delegate.registryEmail
  override fun getRegistryUrl(): String? = delegate.registryUrl
  override fun getSSLConfig(): SSLConfig? = delegate.sslConfig

  companion object {

    /**
     * Null results are dropped, and entries are keyed by the returned registryAddress rather than
     * by the queried host.
     */
    private fun putConfig(configs: MutableMap<String, AuthConfig>, config: AuthConfig?) {
      if (config != null) {
        configs[config.registryAddress] = config
      }
    }

  }
}
