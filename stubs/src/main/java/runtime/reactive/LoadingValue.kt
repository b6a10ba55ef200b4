// Stand-in for the hosted service SDK's value that loads (runtime.reactive.LoadingValue).
package runtime.reactive

sealed class LoadingValue<out T> {
  object Loading : LoadingValue<Nothing>()
  class Loaded<T>(val value: T) : LoadingValue<T>()
  class Failure(val error: Throwable) : LoadingValue<Nothing>()
}

/** The value loaded, or null while loading or after a failure. */
fun <T> LoadingValue<T>.getOrNull(): T? = (this as? LoadingValue.Loaded<T>)?.value
