// Stand-in for the rd framework's coroutine helpers (com.jetbrains.rd.util.threading.coroutines): coroutines that
// run in an rd lifetime and are cancelled when it ends.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async as coroutinesAsync
import kotlinx.coroutines.launch as coroutinesLaunch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
  CoroutineScope(job + context).coroutinesLaunch(block = block)

fun <T> Lifetime.async(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> =
  CoroutineScope(job + context).coroutinesAsync(block = block)
