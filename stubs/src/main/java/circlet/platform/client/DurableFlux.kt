// Stand-in for the hosted service SDK's durable subscription (circlet.platform.client.durableFlux): on the UI thread,
// opens the channel and hands each update to [handler]; when the channel fails, it is opened again after a second.
package circlet.platform.client

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.launch
import libraries.coroutines.extra.nested
import runtime.ui

fun <T> durableFlux(lifetime: Lifetime, client: KCircletClient, open: suspend (Lifetime) -> ReceiveChannel<T>,
                    handler: suspend (T) -> Unit) {
  lifetime.launch(ui) {
    while (!lifetime.isTerminated) {
      val attempt = lifetime.nested()
      try {
        for (update in open(attempt)) handler(update)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Exception) {
        println("[sdk] ${client.api.server}: subscription failed, again in a second: $e")
      }
      finally {
        attempt.terminate()
      }
      kotlinx.coroutines.delay(1000)
    }
  }
}
