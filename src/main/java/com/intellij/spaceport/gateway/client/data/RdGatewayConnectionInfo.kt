package com.intellij.spaceport.gateway.client.data

import java.net.URI

import kotlinx.serialization.Serializable

@Serializable
data class RdGatewayConnectionInfo(
  val originalLink: String,
  val relayAuthData: String,
  val relayLink: String,
  val version: String
) {
  // Same link as originalLink, but pointing to the given local port
  fun thinClientJoinLink(port: Int): URI {
    // URI.create throws IllegalArgumentException if originalLink is malformed.
    val uri = URI.create(originalLink)
    // Keeps scheme, user info, path, query and fragment of the link, swapping only host and port
    // for loopback.
    return URI(uri.scheme, uri.userInfo, "127.0.0.1", port, uri.path, uri.query, uri.fragment)
  }
}
