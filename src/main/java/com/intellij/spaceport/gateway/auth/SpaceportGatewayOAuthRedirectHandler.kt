/*
 * Handles Gateway URLs whose key is "spaceportAuth" in any letter case by handing the URL's query
 * part to the OAuth service's callback handler on a background coroutine. tryConnect returns a
 * promise at once, which is completed later with Unit when the service accepts the code, or with
 * an error otherwise.
 */
package com.intellij.spaceport.gateway.auth

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.spaceport.gateway.launchBackground
import com.intellij.spaceport.gateway.spaceport.auth.SpaceportOAuthService
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayUrlHandler

import libraries.coroutines.extra.Lifetime

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class SpaceportGatewayOAuthRedirectHandler : GatewayUrlHandler {
  private val key = "spaceportAuth"

  internal val displayName: String = "CodeCanvas"

  internal fun spaceOAuthService(): SpaceportOAuthService {
    return SpaceportOAuthService.getInstance()
  }

  override fun tryConnect(key: String, rest: String, requestor: ConnectionRequestor): Promise<Unit>? {
    // Any other key yields null and starts no work.
    if (!key.equals(this.key, ignoreCase = true)) return null

    LOG.info("[Gateway ${displayName} Auth] Redirection handled")

    val authPromise = AsyncPromise<Unit>()

    Lifetime.eternal.launchBackground {
      // The leading "?" is dropped before parsing, and each parsed value is wrapped in a
      // one-element list to match the list-valued map that handleOAuthServerCallback takes.
      val getTokenParameters = RemoteDevProtocolUtil.parseParamsString(rest.removePrefix("?"))
        .mapValues { listOf(it.value) }


      val flowResult = spaceOAuthService()
        .handleOAuthServerCallback("", getTokenParameters)
      // A null result from the service counts as not accepted, so the promise gets an error as
      // well.
      val acceptedCode = flowResult?.isAccepted ?: false

      LOG.info("[Gateway ${displayName} Auth] Code accepted result: $acceptedCode")

      if (acceptedCode)
        authPromise.setResult(Unit)
      else
        authPromise.setError("Cannot authorize in $displayName")
    }

    return authPromise
  }

  companion object {
    internal val LOG = Logger.getInstance(SpaceportGatewayOAuthRedirectHandler::class.java)
  }
}
