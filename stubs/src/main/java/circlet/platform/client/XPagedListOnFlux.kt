// Stand-in for the hosted service SDK's paged list of server records (circlet.platform.client.XPagedListOnFlux):
// [loadPage] fetches the page after a cursor (null: the first) and gives its items and the next cursor (null: the
// last page). The pages loaded so far are [elements]; each change is fired on [batches].
package circlet.platform.client

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.Signal
import runtime.reactive.mutableProperty
import libraries.coroutines.extra.Lifetimed
import runtime.batch.Batch
import runtime.batch.BatchInfo
import runtime.x.XBasicFlux

class XPagedListOnFlux<T>(internal val loadPage: suspend (cursor: String?) -> Pair<List<T>, String?>) : XBasicFlux<T> {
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

/**
 * A paged list of [load]'s batches of [batchSize] records, the offset of the next batch as its cursor (a shorter batch
 * is the last, and so is one with no record not seen before). Records are told apart by [keyFn]; [autosync] and
 * [loadRecent] are the server's concern.
 */
@JvmName("xPagedListOnFluxOf")
fun <T> xPagedListOnFlux(lifetimed: Lifetimed, client: KCircletClient, batchSize: Int = 30, keyFn: (T) -> Any, autosync: Boolean = false,
                         loadRecent: Boolean = false, load: suspend (BatchInfo) -> Batch<T>): XPagedListOnFlux<T> {
  val seen = HashSet<Any>()
  return XPagedListOnFlux { cursor ->
    val offset = cursor?.toInt() ?: 0
    val items = load(BatchInfo(cursor, batchSize)).data.filter { seen.add(keyFn(it)) }
    items to (offset + items.size).toString().takeIf { items.size >= batchSize && items.isNotEmpty() }
  }
}

fun <T> Lifetimed.xPagedListOnFlux(client: KCircletClient, batchSize: Int = 30, keyFn: (T) -> Any, autosync: Boolean = false,
                                   loadRecent: Boolean = false, load: suspend (BatchInfo) -> Batch<T>): XPagedListOnFlux<T> =
  xPagedListOnFlux(this, client, batchSize, keyFn, autosync, loadRecent, load)

/** The pages of [xPagedListOnFlux], each turned by [transform], which runs with [client] at hand for the records it fetches. */
fun <T, R> Lifetimed.xTransformedPagedListOnFlux(client: KCircletClient, transform: suspend (List<T>) -> List<R>, keyFn: (T) -> Any,
                                                 autosync: Boolean = false, load: suspend (BatchInfo) -> Batch<T>): XPagedListOnFlux<R> {
  val source = xPagedListOnFlux(this, client, keyFn = keyFn, autosync = autosync, load = load)
  return XPagedListOnFlux { cursor ->
    val (items, next) = source.loadPage(cursor)
    withContext(ClientElement(client)) { transform(items) } to next
  }
}
