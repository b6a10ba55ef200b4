/*
 * Turns a web-flow authorization code into a signed-in Space workspace and returns it. Calls run
 * one at a time. If the component already holds a live workspace for the same normalized server,
 * that workspace is reused and no token is requested. Any failure other than AuthException is
 * logged before it is rethrown.
 */
package com.intellij.spaceport.gateway.connection

import circlet.platform.api.oauth.OAuthTokenResponse
import circlet.workspaces.Workspace

import com.intellij.openapi.diagnostic.logger
import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.auth.AuthException

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

object SpaceAuthWithCode {

  private val LOG = logger<SpaceAuthWithCode>()

  /**
   * With a single permit, a second call waits, then finds the workspace the first call set and
   * returns it early.
   */
  private val mutex = Semaphore(1)


  suspend fun authorize(server: String, authCode: String, context: AbstractSpaceGatewayContext): Workspace {
    return mutex.withPermit {
      try {
        authorizeUnderLock(server, authCode, context)
      } catch (t: Throwable) {
        if (t !is AuthException) {
          LOG.error("Unexpected error while authorising from web flow", t)
        }
        throw t
      }
    }
  }

  private suspend fun authorizeUnderLock(server: String, authCode: String, context: AbstractSpaceGatewayContext): Workspace {
    val workspaceComponent = context.workspaceComponent()

    val space = workspaceComponent.workspace.value
    val normalizedServer = AbstractSpaceWorkspaceComponent.normalizeUrl(server)
    // A terminated lifetime means the workspace is closed, so it cannot be reused and a fresh
    // sign-in follows.
    if (space != null && space.server == normalizedServer && !space.lifetime.isTerminated) {
      return space
    }

    val authResult = workspaceComponent.signIn(normalizedServer) {
      val tokenResponse = workspaceComponent.acquireToken(server, authCode)

      // An Error response is thrown inside the block, so signIn is aborted.
      when (tokenResponse) {
        is OAuthTokenResponse.Success -> tokenResponse
        is OAuthTokenResponse.Error -> throw AuthException(tokenResponse.description)
      }
    }

    // signIn itself may still report an Error, which becomes the same AuthException.
    if (authResult is OAuthTokenResponse.Error) {
      throw AuthException(authResult.description)
    }
    return workspaceComponent.workspace.value!!
  }

}
