package com.intellij.docker.agent.util

import java.security.MessageDigest

/** Hex MD5 digests of strings, for names derived from paths and URLs. */
object MD5 {
  /**
   * The text is hashed as UTF-8, and each of the 16 digest bytes becomes two lowercase hex digits,
   * 32 characters in all.
   */
  fun getHash(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
