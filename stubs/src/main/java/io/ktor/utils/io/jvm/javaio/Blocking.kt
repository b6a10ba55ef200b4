/* Stand-in for the HTTP client framework's channel-to-stream adapter (io.ktor.utils.io.jvm.javaio). */
package io.ktor.utils.io.jvm.javaio

import io.ktor.utils.io.ByteReadChannel
import java.io.InputStream

fun ByteReadChannel.toInputStream(): InputStream = content.inputStream()
