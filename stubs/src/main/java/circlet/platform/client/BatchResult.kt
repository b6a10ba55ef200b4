// Stand-in for the hosted service SDK's change of a paged list (circlet.platform.client.BatchResult): the list was
// cleared, or a page of items came.
package circlet.platform.client

sealed class BatchResult<out T> {
  object Reset : BatchResult<Nothing>()

  class More<T>(val items: List<T>) : BatchResult<T>()
}
