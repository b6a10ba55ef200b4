// Stand-in for the hosted service SDK's loading property that can load again (runtime.reactive.repeatableLoadingProperty).
package runtime.reactive

import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.launch

class RepeatableLoadingProperty<T> internal constructor(private val owner: Lifetimed, private val block: suspend () -> T,
                                                        private val result: MutableProperty<LoadingValue<T>>) : Property<LoadingValue<T>> by result {
  /** Loads again; the value loaded before stays until the new one comes. */
  fun repeat() {
    owner.launch { result.value = try { LoadingValue.Loaded(block()) } catch (e: Exception) { LoadingValue.Failure(e) } }
  }
}

fun <T> Lifetimed.repeatableLoadingProperty(block: suspend () -> T): RepeatableLoadingProperty<T> =
  RepeatableLoadingProperty(this, block, mutableProperty(LoadingValue.Loading)).also { it.repeat() }
