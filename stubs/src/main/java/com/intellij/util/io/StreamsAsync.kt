// Stand-in for the IDE platform's coroutine helpers of com.intellij.util.io: awaiting a future, and
// copying a stream in a coroutine that stops between blocks when cancelled.
package com.intellij.util.io

import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.future.await as awaitFuture
import kotlin.coroutines.coroutineContext

suspend fun <T> CompletableFuture<T>.await(): T = awaitFuture()

suspend fun InputStream.copyToAsync(out: OutputStream, bufferSize: Int = 64 * 1024): Long {
  val buffer = ByteArray(bufferSize)
  var copied = 0L
  while (true) {
    coroutineContext.ensureActive()
    val read = read(buffer)
    if (read < 0) return copied
    out.write(buffer, 0, read)
    copied += read
  }
}
