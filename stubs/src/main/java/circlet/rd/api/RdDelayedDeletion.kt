// Stand-in for the hosted service SDK's scheduled deletion of a dev environment (circlet.rd.api.RdDelayedDeletion).
package circlet.rd.api

import circlet.platform.api.KDateTime

data class RdDelayedDeletion(val deleteAt: KDateTime)
