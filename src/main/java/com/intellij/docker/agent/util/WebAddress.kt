package com.intellij.docker.agent.util

/**
 * An address as the user writes it: a host with an optional port and path, with or without a
 * protocol such as "https://".
 */
data class WebAddress(val address: String) {
  /**
   * Drops everything up to the first "://"; an address without one is kept as it is.
   */
  fun withoutProtocol(): WebAddress = WebAddress(address.substringAfter("://"))

  /** Any protocol given is replaced: "http://host" gives "https://host". */
  fun withHttpsProtocol(): WebAddress = WebAddress("https://" + withoutProtocol().address)

  override fun toString(): String = address
}

fun WebAddress.withHttpsProtocolIfWithoutProtocol(): WebAddress = if ("://" in address) this else withHttpsProtocol()
