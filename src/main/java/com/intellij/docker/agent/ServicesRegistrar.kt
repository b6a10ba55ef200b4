/*
 * Keeps one process-wide map from typed keys to service implementations, so code here can fetch
 * settings, proxy data, an SSL context supplier and an environment resolver. Implementations are
 * registered under the predefined keys and looked up with get, which returns null until one is
 * registered.
 */
package com.intellij.docker.agent

import com.intellij.platform.eel.EelApi
import java.nio.file.Path
import javax.net.ssl.SSLContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object ServicesRegistrar {

  /**
   * Equality uses only the id string, so separately created keys with the same id, even with
   * different T, address the same entry.
   */
  class Key<T>(private val id: String) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as Key<*>

      return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
  }

  val REGISTRY_SETTINGS_SERVICE: Key<RegistrySettingsService> = Key<RegistrySettingsService>("registrar.settings.service")

  val ADVANCED_SETTINGS_SERVICE: Key<AdvancedSettingsService> = Key<AdvancedSettingsService>("advanced.settings.service")

  val PROXY_SETTINGS_SERVICE: Key<() -> ProxyAwareHttpClientFactory.ProxyData> = Key<() -> ProxyAwareHttpClientFactory.ProxyData>("proxy.settings.service")

  val SSL_CONTEXT_PROVIDER_SERVICE: Key<() -> SSLContext?> = Key<() -> SSLContext?>("ssl.context.provider")

  val EEL_SERVICE: Key<EelService> = Key<EelService>("eel.api.service")

  interface RegistrySettingsService {
    fun getBoolean(key: String): Boolean
  }

  interface AdvancedSettingsService {
    fun getBoolean(key: String): Boolean
  }

  interface EelService {

    /**
     * Resolves the [EelApi] for the environment that the given `contextPath` belongs to.
     *
     * @param contextPath the path used to determine the environment
     */
    suspend fun getEelApi(contextPath: Path): EelApi?
  }

  /**
   * Registering again under an equal key replaces the earlier implementation.
   */
  fun <T : Any> register(key: Key<T>, impl: T) {
    services[key] = impl
  }

  /**
   * The cast is unchecked and holds because register ties each value's type to its key's T.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: Key<T>): T? {
    return services[key]?.let { it as T }
  }

  private val services: MutableMap<Key<*>, Any> = mutableMapOf()
}
