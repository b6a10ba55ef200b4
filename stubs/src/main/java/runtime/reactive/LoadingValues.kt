// Stand-in for the hosted service SDK's helpers on loading values (runtime.reactive.isLoading, unsafeGetOrNull).
package runtime.reactive

fun LoadingValue<*>.isLoading(): Boolean = this is LoadingValue.Loading

/** The loaded value, or null while loading or after a failure. */
fun <T> LoadingValue<T>.unsafeGetOrNull(): T? = getOrNull()
