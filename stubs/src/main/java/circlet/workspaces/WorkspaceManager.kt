// Stand-in for the hosted service SDK's workspace manager (circlet.workspaces.WorkspaceManager): signs in to one
// server with a token, keeps the token (access and refresh) in [credentialProvider] under the key "token", refreshes
// it through [host] when it expires, and signs out.
package circlet.workspaces

import circlet.platform.api.ApiFlagChecker
import circlet.platform.api.ClientInfo
import circlet.platform.api.ClientType
import circlet.platform.api.oauth.OAuthTokenResponse
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.api.oauth.toTokenInfo
import circlet.platform.client.ApiClient
import circlet.platform.client.KCircletClient
import circlet.platform.client.TokenSource
import circlet.platform.metrics.product.app.MetricsComponent
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.platform.workspaces.WorkspaceManagerHost
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import libraries.klogging.KLoggers
import runtime.persistence.Persistence
import runtime.persistence.PersistenceConfiguration
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.mutableProperty

class WorkspaceManager(
  private val lifetime: Lifetime,
  parent: WorkspaceManager?,
  private val host: WorkspaceManagerHost,
  val persistence: Persistence,
  private val credentialProvider: Persistence,
  val persistenceConfiguration: PersistenceConfiguration,
  val workspaceConfig: WorkspaceConfiguration,
  val clientType: ClientType,
  val clientInfo: ClientInfo,
  val flagChecker: ApiFlagChecker,
  val remoteMetrics: MetricsComponent,
) {
  private val log = KLoggers.logger(WorkspaceManager::class)
  private val _workspace: MutableProperty<Workspace?> = mutableProperty(null)
  val workspace: Property<Workspace?> get() = _workspace

  init {
    lifetime.add { (_workspace.value?.lifetime as? LifetimeSource)?.terminate() }
  }

  /** The token kept by an earlier sign-in, or null. */
  suspend fun storedToken(): TokenInfo? =
    credentialProvider.get(TOKEN_KEY)?.let { runCatching { ApiClient.json.decodeFromString<TokenInfo>(it) }.getOrNull() }

  suspend fun signIn(token: OAuthTokenResponse.Success): Workspace = signIn(token.toTokenInfo())

  suspend fun signIn(token: TokenInfo): Workspace {
    keep(token)
    (_workspace.value?.lifetime as? LifetimeSource)?.terminate()
    val tokenSource = TokenSource(token, { host.refreshToken(it, workspaceConfig) }, ::keep)
    remoteMetrics.count("signIn")
    log.info("Signed in to ${workspaceConfig.server}")
    return Workspace(workspaceConfig.server, LifetimeSource(lifetime), KCircletClient(workspaceConfig.server, tokenSource))
      .also { _workspace.value = it }
  }

  suspend fun signOut() {
    credentialProvider.delete(TOKEN_KEY)
    (_workspace.value?.lifetime as? LifetimeSource)?.terminate()
    _workspace.value = null
  }

  private suspend fun keep(token: TokenInfo) = credentialProvider.put(TOKEN_KEY, ApiClient.json.encodeToString(TokenInfo.serializer(), token))

  private companion object {
    const val TOKEN_KEY = "token"
  }
}
