// Stand-in for the hosted service SDK's client metrics (circlet.platform.metrics.product.app.MetricsComponent): counts
// the events a workspace reports.
package circlet.platform.metrics.product.app

import java.util.concurrent.ConcurrentHashMap

class MetricsComponent {
  val counters = ConcurrentHashMap<String, Int>()

  fun count(event: String) {
    counters.merge(event, 1, Int::plus)
  }
}
