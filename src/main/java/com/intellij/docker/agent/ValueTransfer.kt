package com.intellij.docker.agent

/**
 * Copies a value from a source object to a target object.
 */
fun interface ValueTransfer<S, T> {
  fun transferFromTo(source: S, target: T)

  /**
   * Runs its named transfers in the order they were added.
   */
  open class CompositeTransfer<S, T> : ValueTransfer<S, T> {
    // Keyed by name: adding under a name already present replaces that transfer but keeps its
    // first position in the run order.
    private val transfers = LinkedHashMap<String, ValueTransfer<S, T>>()

    fun addValueTransfer(name: String, transfer: ValueTransfer<S, T>) {
      transfers[name] = transfer
    }

    /** Sets the source's value on the target when it is not null. */
    fun <V> mapIfNotNull(name: String, getter: (S) -> V?, setter: (T, V) -> Any?) {
      // A null from the getter leaves the target untouched; the setter's return value is ignored.
      addValueTransfer(name) { source, target -> getter(source)?.let { setter(target, it) } }
    }

    /** Sets the target's array followed by the source's array, when the source has one. */
    inline fun <reified V> mergeArrays(name: String, noinline sourceGetter: (S) -> Array<V>?,
                                       noinline targetGetter: (T) -> Array<V>?, noinline setter: (T, Array<V>) -> Any?) {
      // Target elements come first, then the source's. Nothing is deduplicated: target [a] and
      // source [a, b] give [a, a, b].
      addValueTransfer(name) { source, target ->
        sourceGetter(source)?.let { setter(target, (targetGetter(target) ?: emptyArray()) + it) }
      }
    }

    override fun transferFromTo(source: S, target: T) {
      transfers.values.forEach { it.transferFromTo(source, target) }
    }
  }

  /** Sets the target's list followed by the source's list, when the source has one. */
  class CombiningListTransfer<S, T, V>(private val sourceGetter: (S) -> List<V>?,
                                       private val targetGetter: (T) -> List<V>?,
                                       private val setter: (T, List<V>) -> Any?) : ValueTransfer<S, T> {
    override fun transferFromTo(source: S, target: T) {
      // Duplicates are kept, e.g. target [x] and source [x] give [x, x].
      sourceGetter(source)?.let { setter(target, targetGetter(target).orEmpty() + it) }
    }
  }

  /** Sets the target's map with the source's entries added, when the source has a map. */
  class CombiningMapTransfer<S, T, K, V>(private val sourceGetter: (S) -> Map<K, V>?,
                                         private val targetGetter: (T) -> Map<K, V>?,
                                         private val setter: (T, Map<K, V>) -> Any?) : ValueTransfer<S, T> {
    override fun transferFromTo(source: S, target: T) {
      // On a key present in both maps, the source's value wins over the target's.
      sourceGetter(source)?.let { setter(target, targetGetter(target).orEmpty() + it) }
    }
  }
}
