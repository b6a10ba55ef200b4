/*
 * Suspending contract for obtaining a token string; implementations may return null.
 */
package com.intellij.spaceport.gateway.auth

interface SpaceGatewayTokenProvider {
  suspend fun getToken(): String?
}
