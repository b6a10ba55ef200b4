// Stand-in for the hosted service SDK's batched answers (runtime.batch): a page of records and the page asked for.
package runtime.batch

class Batch<out T>(val data: List<T>)

class BatchInfo(val offset: String?, val batchSize: Int)

val batchAll = BatchInfo(null, Int.MAX_VALUE)

fun <T> List<T>.toBatch(): Batch<T> = Batch(this)
