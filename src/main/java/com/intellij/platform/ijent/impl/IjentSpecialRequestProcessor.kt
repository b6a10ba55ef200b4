package com.intellij.platform.ijent.impl

import java.nio.ByteBuffer

/**
 * The channel beside gRPC that carries file contents in bulk. A token names one transfer; the write or read request
 * that refers to it goes through gRPC.
 */
interface IjentSpecialRequestProcessor {
  /** Fills [buf] with the bytes that the agent sent under [token]; the count read is how far [buf] advanced. */
  suspend fun receiveSpecial(token: Long, buf: ByteBuffer)

  /** Sends the remaining bytes of [buf] to the agent under [token]. */
  suspend fun sendSpecial(token: Long, buf: ByteBuffer)
}
