/*
 * Keeps one connection to a hosted-service server. Each sign-in attempt takes the next lifetime
 * from loginLifetimes and each workspace manager the next one from managerLifetimes. An attempt
 * publishes a Connecting state; use() then stores the manager, marks the server enabled in the
 * settings and publishes Connected. disconnectNow() clears both lifetime sequences, drops the
 * manager and workspace, disables the server setting and publishes Disconnected. Subclasses supply
 * the settings, OAuth client, service, request and feature flags, from which createConfiguration
 * builds each server's configuration.
 */
package com.intellij.spaceport.components

import circlet.common.oauth.OAuthClientConfig
import circlet.platform.api.ClientSupportFlag
import circlet.platform.api.ClientType
import circlet.platform.api.oauth.AuthFailedException
import circlet.platform.api.oauth.OAuthTokenResponse
import circlet.platform.api.oauth.OpenSet
import circlet.platform.api.oauth.XScope
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.workspaces.Workspace
import circlet.workspaces.WorkspaceManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.spaceport.auth.AbstractSpaceAuthRights
import com.intellij.spaceport.auth.AbstractSpaceOAuthRequest
import com.intellij.spaceport.auth.AbstractSpaceOAuthService
import com.intellij.spaceport.auth.SpaceWorkspaceConfiguration
import com.intellij.spaceport.auth.parseXScope
import com.intellij.spaceport.klogging.impl.KLoggerFactoryIdea
import com.intellij.spaceport.settings.AbstractSpaceSettings
import com.intellij.spaceport.settings.SpaceLoginState
import com.intellij.spaceport.settings.SpaceServerSettings
import com.intellij.spaceport.utils.LifetimedDisposable
import com.intellij.spaceport.utils.SpaceCredentialPersistence
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import libraries.coroutines.extra.async
import libraries.coroutines.extra.launch
import libraries.klogging.KLoggers
import runtime.net.Http
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.SequentialLifetimes
import runtime.reactive.Signal
import runtime.reactive.mutableProperty
import java.awt.Component
import javax.swing.SwingUtilities

/**
 * The sign-in to one hosted-service server: through the browser, with a one-time code, or with the credentials kept
 * from an earlier sign-in (at start, when the settings say the user was signed in). Publishes the [loginState] and the
 * signed-in [workspace].
 */
abstract class AbstractSpaceWorkspaceComponent : LifetimedDisposable by LifetimedDisposable() {
  /**
   * Its serverSettings are read at construction and rewritten on every connect and disconnect.
   */
  abstract fun settings(): AbstractSpaceSettings

  abstract fun authRights(): AbstractSpaceAuthRights

  /**
   * Its id and secret go into every configuration, and acquireToken uses its first redirect URI.
   */
  abstract fun clientConfig(): OAuthClientConfig

  abstract fun spaceOAuthService(): AbstractSpaceOAuthService

  /**
   * signInManuallyAndAwait calls this with fromLink set to true.
   */
  abstract fun spaceOAuthRequest(wsConfig: WorkspaceConfiguration, clientConfig: OAuthClientConfig, fromLink: Boolean): AbstractSpaceOAuthRequest

  /**
   * Passed as the features of every configuration createConfiguration builds.
   */
  abstract fun featureFlags(): OpenSet<ClientSupportFlag>

  /**
   * Chooses what signInManuallyAndAwait does with windows after a sign-in that succeeds.
   */
  sealed class FocusOnLoginPolicy {
    /** After the sign-in, the window holding [component] comes to the front. */
    class FocusFrameWithComponent(val component: Component) : FocusOnLoginPolicy()

    object NoFocus : FocusOnLoginPolicy()
  }

  /**
   * Starts Disconnected with no error; only this class writes it, and others read it through
   * loginState.
   */
  private val _loginState: MutableProperty<SpaceLoginState> = mutableProperty(SpaceLoginState.Disconnected(null))
  val loginState: Property<SpaceLoginState> get() = _loginState

  /** Fires after a sign-in with kept credentials. */
  val autoSignInSignal = Signal<Unit>()

  /**
   * Set only in use and cleared in disconnectNow, so it is null whenever no manager is in use.
   */
  private val _workspace: MutableProperty<Workspace?> = mutableProperty(null)
  val workspace: Property<Workspace?> get() = _workspace

  /**
   * Gives each sign-in attempt its lifetime; cancelling a Connecting state terminates that
   * attempt.
   */
  private val loginLifetimes = SequentialLifetimes(lifetime)
  private val managerLifetimes = SequentialLifetimes(lifetime)
  /**
   * Kept so that signOut and disconnect can sign the old manager out after the state has been
   * cleared.
   */
  private var manager: WorkspaceManager? = null
  /**
   * Built with a callback that disconnects with the message "Authentication failed";
   * signInWithKeptCredentials also reports refresh failures to it.
   */
  private val managerHost = SpaceWorkspaceManagerHost { disconnect("Authentication failed") }
  private val managerFactory = SpaceWorkspaceManagerFactory(managerHost)

  /**
   * Resumes a sign-in at construction when the settings hold an enabled, non-blank server; the
   * Connecting state's cancel action ends the attempt and goes back to Disconnected, and the
   * attempt runs on the IO dispatcher.
   */
  init {
    val serverSettings = settings().serverSettings
    if (serverSettings.enabled && serverSettings.server.isNotBlank()) {
      val attempt = loginLifetimes.next()
      _loginState.value = SpaceLoginState.Connecting.AutomaticLogin(serverSettings.server) {
        attempt.terminate()
        _loginState.value = SpaceLoginState.Disconnected(null)
      }
      attempt.launch(Dispatchers.IO) { signInWithKeptCredentials(serverSettings.server) }
    }
  }

  /**
   * An Error response, or any other exception turned into one, leaves the state Disconnected with
   * its description and is thrown as CancellationException, so onLogin is not reached.
   */
  suspend fun signInManuallyAndAwait(server: String, focusPolicy: FocusOnLoginPolicy, onLogin: () -> Unit) {
    val normalizedServer = normalizeUrl(server)
    val attempt = loginLifetimes.next()
    // The Connecting state carries this attempt's lifetime.
    _loginState.value = SpaceLoginState.Connecting.ManualLogin(normalizedServer, attempt)
    val response = try {
      val config = createConfiguration(normalizedServer)
      val request = spaceOAuthRequest(config, clientConfig(), true)
      // On success, connect runs before the response is returned, so a failure in connect lands in
      // the catches below.
      attempt.async { spaceOAuthService().authorize(request) }.await().also {
        if (it is OAuthTokenResponse.Success) connect(normalizedServer, config, it)
      }
    }
    catch (e: CancellationException) {
      // The state falls back to Disconnected only while still Connecting, so a state that a newer
      // action has already set is kept.
      if (_loginState.value is SpaceLoginState.Connecting) _loginState.value = SpaceLoginState.Disconnected(null)
      throw e
    }
    catch (e: Exception) {
      LOG.warn("Sign-in to $normalizedServer failed", e)
      // Any other failure becomes an Error response with code "500" and the exception's message,
      // handled below like a rejected sign-in.
      OAuthTokenResponse.Error(null, "500", e.message ?: e.toString())
    }
    if (response is OAuthTokenResponse.Error) {
      _loginState.value = SpaceLoginState.Disconnected(response.description)
      throw CancellationException("Sign-in to $normalizedServer failed: ${response.description}")
    }
    if (focusPolicy is FocusOnLoginPolicy.FocusFrameWithComponent) {
      // Queued on the event dispatch thread, where Swing windows must be touched; if the component
      // has no window, nothing happens.
      SwingUtilities.invokeLater { SwingUtilities.getWindowAncestor(focusPolicy.component)?.toFront() }
    }
    onLogin()
  }

  /** Signs in to [server] with the token [block] gets; a failure signs out with its message and is thrown. */
  suspend fun signIn(server: String, block: suspend () -> OAuthTokenResponse): OAuthTokenResponse {
    // Unlike the manual sign-in, the cancel action of this Connecting state only terminates the
    // attempt.
    val attempt = loginLifetimes.next()
    _loginState.value = SpaceLoginState.Connecting.AutomaticLogin(server) { attempt.terminate() }
    try {
      val response = attempt.async {
        val result = block()
        // An Error response sets Disconnected here but is returned, not thrown.
        when (result) {
          is OAuthTokenResponse.Success -> connect(server, createConfiguration(server), result)
          is OAuthTokenResponse.Error -> _loginState.value = SpaceLoginState.Disconnected(result.description)
        }
        result
      }.await()
      return response
    }
    catch (e: CancellationException) {
      if (_loginState.value is SpaceLoginState.Connecting) _loginState.value = SpaceLoginState.Disconnected(null)
      throw e
    }
    catch (e: Throwable) {
      // Any other failure, including one from connect, publishes its message before being
      // rethrown.
      _loginState.value = SpaceLoginState.Disconnected(e.message ?: e.toString())
      throw e
    }
  }

  /** Exchanges a one-time code that the server gave for [server]'s token. */
  suspend fun acquireToken(server: String, code: String): OAuthTokenResponse {
    // Builds the code-flow redirect by hand from the first redirect URI and the code; it neither
    // connects nor changes the login state.
    val config = createConfiguration(normalizeUrl(server))
    val redirectUri = clientConfig().redirectURIs.first()
    return config.handleCodeFlowRedirect("$redirectUri?code=$code", redirectUri, ClientType.IDE)
  }

  /**
   * The state is cleared at once; the old manager's sign-out runs afterwards on IO within the
   * component's lifetime, so the caller does not wait for it.
   */
  fun signOut() {
    val oldManager = manager
    disconnectNow(null)
    oldManager?.let { lifetime.launch(Dispatchers.IO) { it.signOut() } }
  }

  /**
   * Only init calls this. Without a stored refresh token it goes to Disconnected with no error; a
   * refresh the server rejects, or an AuthFailedException, goes to managerHost.authFailed; any
   * other error publishes its message.
   */
  private suspend fun signInWithKeptCredentials(server: String) {
    try {
      val config = createConfiguration(server)
      // The manager is created first because the refresh token is read from its storage.
      val manager = managerFactory.createWorkspaceManager(managerLifetimes.next(), config)
      val refreshToken = manager.storedToken()?.refreshToken
      if (refreshToken == null) {
        _loginState.value = SpaceLoginState.Disconnected(null)
        return
      }
      when (val response = config.refreshTokenFlow(refreshToken)) {
        is OAuthTokenResponse.Success -> {
          use(server, manager, manager.signIn(response))
          // Fired only after use has published Connected.
          autoSignInSignal.fire(Unit)
        }
        is OAuthTokenResponse.Error -> managerHost.authFailed(response.code, response.description)
      }
    }
    catch (e: AuthFailedException) {
      managerHost.authFailed(e.code, e.message)
    }
    catch (e: Exception) {
      // CancellationException is an Exception, so it is rethrown here and an ended attempt is not
      // reported as a failure.
      if (e is CancellationException) throw e
      LOG.warn("Sign-in to $server with kept credentials failed", e)
      _loginState.value = SpaceLoginState.Disconnected(e.message ?: e.toString())
    }
  }

  private suspend fun connect(server: String, config: SpaceWorkspaceConfiguration, token: OAuthTokenResponse.Success) {
    // Every connection gets a new manager in the next manager lifetime.
    val manager = managerFactory.createWorkspaceManager(managerLifetimes.next(), config)
    use(server, manager, manager.signIn(token))
  }

  /**
   * The manager and the enabled server setting are stored before Connected is published, and the
   * enabled setting lets init resume this server at the next start.
   */
  private fun use(server: String, manager: WorkspaceManager, workspace: Workspace) {
    this.manager = manager
    settings().serverSettings = SpaceServerSettings(server, true)
    _workspace.value = workspace
    _loginState.value = SpaceLoginState.Connected(server, workspace)
  }

  /**
   * The suspending form used by managerHost's callback: unlike signOut, it waits for the old
   * manager's sign-out.
   */
  private suspend fun disconnect(error: String?) {
    val oldManager = manager
    disconnectNow(error)
    oldManager?.signOut()
  }

  /**
   * Keeps the server address in the settings but disables it, so the next start does not resume a
   * sign-in.
   */
  private fun disconnectNow(error: String?) {
    loginLifetimes.clear()
    managerLifetimes.clear()
    manager = null
    settings().serverSettings = settings().serverSettings.copy(enabled = false)
    _workspace.value = null
    _loginState.value = SpaceLoginState.Disconnected(error)
  }

  /**
   * Every call builds a new configuration and Http client; the refresh-token scope is stored under
   * SCOPE_KEY in that server's SpaceCredentialPersistence and read back through parseXScope, where
   * a blank value means every scope.
   */
  private fun createConfiguration(server: String): SpaceWorkspaceConfiguration {
    val credentials = SpaceCredentialPersistence(server)
    val clientConfig = clientConfig()
    return SpaceWorkspaceConfiguration(
      server = server,
      apiServer = server,
      clientId = clientConfig.clientId,
      clientSecret = clientConfig.clientSecret,
      features = featureFlags(),
      http = Http(),
      getRefreshTokenScope = { credentials.get(SCOPE_KEY)?.let(::parseXScope) },
      setRefreshTokenScope = { scope: XScope -> credentials.put(SCOPE_KEY, scope.text) },
    )
  }

  companion object {
    private val LOG = logger<AbstractSpaceWorkspaceComponent>()
    private const val SCOPE_KEY = "refresh-token-scope"

    /**
     * Runs once, when the class is initialized, before any instance exists.
     */
    init {
      // The hosted-service client's loggers write to the IDE log.
      KLoggers.factory = KLoggerFactoryIdea
    }

    /** The server address with a scheme (https when none is given) and without trailing slashes. */
    fun normalizeUrl(url: String): String {
      val trimmed = url.trim().trimEnd('/')
      return if ("://" in trimmed) trimmed else "https://$trimmed"
    }
  }
}
