/*
 * Routes authentication failures to a warning log and then to a caller-supplied suspend handler,
 * and wraps the inherited token refresh in backoff with a filter that decides which errors stop
 * it.
 */
package com.intellij.spaceport.components

import circlet.platform.api.oauth.AuthFailedException
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.platform.workspaces.WorkspaceManagerHost
import com.intellij.openapi.diagnostic.logger
import runtime.async.backoff

class SpaceWorkspaceManagerHost(private val authFailedHandler: suspend () -> Unit) : WorkspaceManagerHost() {
  companion object {
    private val LOG = logger<SpaceWorkspaceManagerHost>()
  }

  suspend fun authFailed(status: String?, message: String?) {
    LOG.warn("CodeCanvas auth failed with status: $status and message: $message")
    authFailedHandler()
  }

  override suspend fun refreshToken(token: TokenInfo, wsConfig: WorkspaceConfiguration): TokenInfo = backoff(shouldRetry = { e, _ ->
    when (e) {
      is AuthFailedException -> {
        // Auth errors whose code is not listed below make shouldRetry return true; the listed
        // codes, and any non-auth exception, are rethrown from the predicate instead.
        when (e.code) {
          // these failures are not retried
          "invalid_grant",
          "invalid_scope",
          "401", "404" -> {
            throw e
          }
          else -> true
        }
      }
      else -> throw e
    }
  }) {
    LOG.info("refreshing token for ${wsConfig.clientId}, scope=${wsConfig.requiredScope}")
    // Each attempt logs first, then delegates to the base refresh.
    super.refreshToken(token, wsConfig)
  }
}
