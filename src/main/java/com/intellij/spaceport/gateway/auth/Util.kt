/*
 * Builds application/x-www-form-urlencoded strings. formDataString joins key=value pairs with "&",
 * encoding each part through doURLEncode with spaces turned into "+". doURLEncode works on a
 * string's UTF-8 bytes: it keeps ASCII letters, digits and "-._~" as they are and percent-encodes
 * every other byte with uppercase hex.
 */
package com.intellij.spaceport.gateway.auth

import java.nio.CharBuffer

/**
 * x-www-form-urlencoded string builder
 *
 * @return x-www-form-urlencoded string
 */
fun formDataString(data: Map<String, String?>): String {
  val builder = StringBuilder()
  data.forEach { (k, v) ->
    if (builder.isNotEmpty()) builder.append("&")
    // A null value writes the key alone with no "=". For example, {"a" to null, "b" to "x y"}
    // gives "a&b=x+y".
    if (v == null) {
      builder.append(k.doURLEncode(true))
    } else {
      builder.append(k.doURLEncode(true))
      builder.append("=")
      builder.append(v.doURLEncode(true))
    }
  }
  return builder.toString()
}

private val URL_ALPHABET: List<Byte> = ("abcdefghijklmnopqrstuvwxyz" +
                                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                                        "0123456789").map { it.code.toByte() }

private val OAUTH_SYMBOLS: List<Byte> = listOf('-', '.', '_', '~').map { it.code.toByte() }

fun String.doURLEncode(spaceToPlus: Boolean = false) : String {
  try {
    // The encoder throws on input it cannot encode, such as an unpaired surrogate, and the catch
    // then returns the string unchanged.
    val byteBuffer = Charsets.UTF_8.newEncoder().encode(CharBuffer.wrap(this))
    val sb = StringBuilder()
    while (byteBuffer.hasRemaining()) {
      val osb = byteBuffer.get()
      if (URL_ALPHABET.contains(osb) || OAUTH_SYMBOLS.contains(osb))
        sb.append(osb.toChar())
      else if (spaceToPlus && osb == ' '.code.toByte())
        sb.append('+')
      else
        sb.append(percentEncode(osb))
    }
    return sb.toString()
  } catch (e: Exception) {
    return this
  }
}

private fun percentEncode(b: Byte): String {
  val sb = StringBuilder(3)
  // The mask turns a signed byte into 0..255. For example, "é" is UTF-8 bytes 0xC3 0xA9, which
  // gives "%C3%A9".
  val code = b.toInt() and 0xFF
  sb.append('%')
  sb.append(hexDigitToChar(code shr 4))
  sb.append(hexDigitToChar(code and 0xF))
  return sb.toString()
}

/**
 * Takes 0..15. For example, 12 maps to 'A' + 2 = 'C'.
 */
private fun hexDigitToChar(digit: Int): Char = if (digit in 0..9) {
  ('0' + digit)
} else {
  ('A' + (digit - 10))
}
