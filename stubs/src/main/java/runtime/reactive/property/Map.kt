// Stand-in for the hosted service SDK's property transforms (runtime.reactive.property.map / flatMap): a property
// computed from others. The lifetime forms compute again on each change of a source, each time in a new lifetime
// (the receiver of the transform) that ends at the next computation; the forms without one compute on reading.
package runtime.reactive.property

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import runtime.reactive.Property
import runtime.reactive.SequentialLifetimes
import runtime.reactive.mutableProperty

fun <A, R> Lifetimed.map(a: Property<A>, transform: Lifetimed.(A) -> R): Property<R> = map(lifetime, a, transform)

fun <A, B, R> Lifetimed.map(a: Property<A>, b: Property<B>, transform: Lifetimed.(A, B) -> R): Property<R> =
  map(lifetime, a, b, transform)

fun <A, R> map(lifetime: Lifetime, a: Property<A>, transform: Lifetimed.(A) -> R): Property<R> =
  computed(lifetime, listOf(a)) { transform(a.value) }

fun <A, B, R> map(lifetime: Lifetime, a: Property<A>, b: Property<B>, transform: Lifetimed.(A, B) -> R): Property<R> =
  computed(lifetime, listOf(a, b)) { transform(a.value, b.value) }

private fun <R> computed(lifetime: Lifetime, sources: List<Property<*>>, compute: Lifetimed.() -> R): Property<R> {
  val lifetimes = SequentialLifetimes(lifetime)
  val result = mutableProperty(lifetimes.next().compute())
  sources.forEach { source -> source.changes.forEach(lifetime) { result.value = lifetimes.next().compute() } }
  return result
}

/** The transform of this property's value; computed once per value. */
fun <T, R> Property<T>.map(transform: (T) -> R): Property<R> = object : Property<R> {
  private var last: Pair<T, R>? = null

  private fun of(source: T): R = synchronized(this) {
    last?.takeIf { it.first == source }?.second ?: transform(source).also { last = source to it }
  }

  override val value: R get() = of(this@map.value)

  override fun forEach(lifetime: Lifetime, sink: (R) -> Unit) = this@map.forEach(lifetime) { sink(of(it)) }
}

/** The value of the property that this property's value gives. */
fun <T, R> Property<T>.flatMap(transform: (T) -> Property<R>): Property<R> = object : Property<R> {
  private val inner = this@flatMap.map(transform)

  override val value: R get() = inner.value.value

  override fun forEach(lifetime: Lifetime, sink: (R) -> Unit) {
    val lifetimes = SequentialLifetimes(lifetime)
    inner.forEach(lifetime) { it.forEach(lifetimes.next(), sink) }
  }
}
