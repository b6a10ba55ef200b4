// Stands in for the IDE's runBlockingCancellable: runs a coroutine and waits for it (the stand-in has
// no progress indicator to cancel it from).
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
