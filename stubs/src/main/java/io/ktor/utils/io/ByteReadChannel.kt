/* Stand-in for the HTTP client framework's byte channel (io.ktor.utils.io): here, over a body already read. */
package io.ktor.utils.io

class ByteReadChannel(internal val content: ByteArray)
