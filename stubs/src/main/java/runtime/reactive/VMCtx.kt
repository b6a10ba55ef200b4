// Stand-in for the hosted service SDK's view-model context (runtime.reactive.VMCtx): the lifetime a view model lives
// in, where its failures go and how it shows that it is busy.
package runtime.reactive

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed

interface VMCtx : Lifetimed {
  fun handleFailure(error: Throwable)

  fun showLoader(lifetime: Lifetime)
}
