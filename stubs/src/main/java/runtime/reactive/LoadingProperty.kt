// Stand-in for the hosted service SDK's loading properties (runtime.reactive.LoadingProperty, load, awaitLoaded): a
// property that is Loading until a suspending load gives its value.
package runtime.reactive

import kotlinx.coroutines.suspendCancellableCoroutine
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.nested
import kotlin.coroutines.resume

typealias LoadingProperty<T> = Property<LoadingValue<T>>

/** Loads [block] in this lifetime; a failure is kept as [LoadingValue.Failure]. */
fun <T> Lifetimed.load(block: suspend () -> T): LoadingProperty<T> = repeatableLoadingProperty(block)

/** The first value of this property that [predicate] accepts. */
suspend fun <T> Property<T>.awaitFirst(lifetime: libraries.coroutines.extra.Lifetime, predicate: (T) -> Boolean): T {
  val nested = lifetime.nested()
  try {
    return suspendCancellableCoroutine { continuation ->
      forEach(nested) { if (predicate(it) && continuation.isActive) { nested.terminate(); continuation.resume(it) } }
    }
  }
  finally {
    nested.terminate()
  }
}

@Suppress("UNCHECKED_CAST")
suspend fun <T> LoadingProperty<T>.awaitLoaded(): T =
  when (val loaded = awaitFirst(libraries.coroutines.extra.Lifetime.eternal) { it !is LoadingValue.Loading }) {
    is LoadingValue.Loaded -> loaded.value
    is LoadingValue.Failure -> throw loaded.error
    else -> error("loading")
  }

suspend fun <T : Any> Property<T?>.awaitNotNull(): T = awaitFirst(libraries.coroutines.extra.Lifetime.eternal) { it != null }!!

/** A property that stays null. */
val NULL_PROPERTY: Property<Nothing?> = mutableProperty(null)

/** The first value of this property that [predicate] accepts. */
suspend fun <T> Property<T>.awaitTrue(predicate: (T) -> Boolean): T = awaitFirst(libraries.coroutines.extra.Lifetime.eternal, predicate)

/** Whether this property takes a value that [predicate] accepts within [timeoutMillis]. */
suspend fun <T> Property<T>.awaitTrue(lifetime: libraries.coroutines.extra.Lifetime, timeoutMillis: Long, predicate: (T) -> Boolean): Boolean =
  kotlinx.coroutines.withTimeoutOrNull(timeoutMillis) { awaitFirst(lifetime, predicate) } != null

/** The last value [source] loaded, [default] until it has loaded one. */
fun <T> libraries.coroutines.extra.Lifetime.lastLoadedValueOrDefault(source: LoadingProperty<T>, default: T): Property<T> =
  mutableProperty(default).also { result -> source.forEach(this) { if (it is LoadingValue.Loaded) result.value = it.value } }
