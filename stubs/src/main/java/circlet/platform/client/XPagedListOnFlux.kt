// Stand-in for the hosted service SDK's paged list of server records (circlet.platform.client.XPagedListOnFlux):
// [loadPage] fetches the page after a cursor (null: the first) and gives its items and the next cursor (null: the
// last page). The pages loaded so far are [elements]; each change is fired on [batches].
package circlet.platform.client

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.Signal
import runtime.reactive.mutableProperty
import runtime.x.XBasicFlux

class XPagedListOnFlux<T>(private val loadPage: suspend (cursor: String?) -> Pair<List<T>, String?>) : XBasicFlux<T> {
  private val mutex = Mutex()
  private var cursor: String? = null
  private val _isLoading: MutableProperty<Boolean> = mutableProperty(false)
  private val _hasMore: MutableProperty<Boolean> = mutableProperty(true)
  private val _elements: MutableProperty<List<T>> = mutableProperty(emptyList())

  override val isLoading: Property<Boolean> get() = _isLoading
  override val hasMore: Property<Boolean> get() = _hasMore
  val elements: Property<List<T>> get() = _elements
  val batches = Signal<BatchResult<T>>()

  override suspend fun more() = mutex.withLock {
    if (!_hasMore.value) return@withLock
    _isLoading.value = true
    try {
      val (items, next) = loadPage(cursor)
      cursor = next
      _hasMore.value = next != null
      _elements.value = _elements.value + items
      batches.fire(BatchResult.More(items))
    }
    finally {
      _isLoading.value = false
    }
  }
}

/** A paged list of [load]'s batches, [batchSize] records a page; a page shorter than that is the last. */
fun <T> libraries.coroutines.extra.Lifetime.xPagedListOnFlux(
  @Suppress("UNUSED_PARAMETER") client: KCircletClient, @Suppress("UNUSED_PARAMETER") keyFn: (T) -> Any,
  @Suppress("UNUSED_PARAMETER") loadRecent: Boolean = false, batchSize: Int = 30,
  load: suspend (runtime.batch.BatchInfo) -> runtime.batch.Batch<T>,
): XPagedListOnFlux<T> = XPagedListOnFlux { cursor ->
  val page = load(runtime.batch.BatchInfo(cursor, batchSize)).data
  page to (if (page.size < batchSize) null else ((cursor?.toInt() ?: 0) + page.size).toString())
}
