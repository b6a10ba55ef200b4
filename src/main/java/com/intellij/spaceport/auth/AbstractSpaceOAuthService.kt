package com.intellij.spaceport.auth

import circlet.platform.api.oauth.OAuthTokenResponse
import com.intellij.ide.BrowserUtil
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs browser sign-ins: opens the authorize address and takes the redirect back, which the launcher hands in
 * through [handleOAuthServerCallback]. One sign-in at a time; a new one replaces the one waiting.
 */
abstract class AbstractSpaceOAuthService {
  class CallbackResult(val isAccepted: Boolean)

  private val pending = AtomicReference<AbstractSpaceOAuthRequest?>()

  suspend fun authorize(request: AbstractSpaceOAuthRequest): OAuthTokenResponse {
    /**
     * Cancels the sign-in this one replaces, so its pending authorize call ends with a
     * cancellation.
     */
    pending.getAndSet(request)?.result?.cancel()
    BrowserUtil.browse(request.authorizationUrl)
    try {
      return request.result.await()
    }
    finally {
      // Clears the slot only if no newer sign-in has taken it.
      pending.compareAndSet(request, null)
    }
  }

  /** Null when no sign-in waits for a redirect. */
  suspend fun handleOAuthServerCallback(path: String, parameters: Map<String, List<String>>): CallbackResult? {
    val request = pending.get() ?: return null
    return CallbackResult(request.handleRedirect(parameters) is OAuthTokenResponse.Success)
  }
}
