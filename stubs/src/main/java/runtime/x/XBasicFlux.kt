// Stand-in for the hosted service SDK's paged list (runtime.x.XBasicFlux): loads more pages on request.
package runtime.x

import runtime.reactive.Property

interface XBasicFlux<out T> {
  val isLoading: Property<Boolean>
  val hasMore: Property<Boolean>

  /** Loads the next page, if there is one. */
  suspend fun more()
}
