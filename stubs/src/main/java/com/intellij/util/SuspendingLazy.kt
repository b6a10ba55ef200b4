// Stand-in for the IDE platform's suspending lazy value (com.intellij.util.SuspendingLazy): computed once,
// in the scope it was made in, on the first getValue(); later callers wait for the same result.
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

interface SuspendingLazy<T> {
  suspend fun getValue(): T
}

fun <T> CoroutineScope.suspendingLazy(initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> {
  val deferred = async(start = CoroutineStart.LAZY, block = initializer)
  return object : SuspendingLazy<T> {
    override suspend fun getValue(): T = deferred.await()
  }
}
