// Stand-in for the hosted service SDK's lifetime helpers (libraries.coroutines.extra): nested lifetimes and coroutines
// that run in a lifetime and are cancelled when it ends.
package libraries.coroutines.extra

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async as coroutinesAsync
import kotlinx.coroutines.launch as coroutinesLaunch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun Lifetime.nested(): LifetimeSource = LifetimeSource(this)

private fun Lifetimed.scope(context: CoroutineContext, name: String?): CoroutineScope =
  CoroutineScope(lifetime.job + context + (name?.let { CoroutineName(it) } ?: EmptyCoroutineContext))

fun Lifetimed.launch(context: CoroutineContext = EmptyCoroutineContext, name: String? = null,
                     block: suspend CoroutineScope.() -> Unit): Job =
  scope(context, name).coroutinesLaunch(block = block)

fun Lifetimed.launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job = launch(context, null, block)

fun launch(lifetime: Lifetime, context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
  lifetime.launch(context, null, block)

fun <T> Lifetimed.async(context: CoroutineContext = EmptyCoroutineContext, name: String? = null,
                        block: suspend CoroutineScope.() -> T): Deferred<T> =
  scope(context, name).coroutinesAsync(block = block)

/** The lifetime of the calling coroutine: it ends when the coroutine completes. */
suspend fun coroutineLifetime(): Lifetime =
  LifetimeSource().also { lt -> kotlin.coroutines.coroutineContext[Job]?.invokeOnCompletion { lt.terminate() } }
