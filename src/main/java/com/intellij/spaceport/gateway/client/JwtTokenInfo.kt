/*
 * Serializable view of a JWT payload that reads only its refresh_token claim.
 */
package com.intellij.spaceport.gateway.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class JwtTokenInfo(
  @SerialName("refresh_token")
  val refreshToken: String,
)
