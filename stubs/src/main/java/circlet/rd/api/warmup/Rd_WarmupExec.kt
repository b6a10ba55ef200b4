// Stand-in for the hosted service SDK's warm-up snapshot record (circlet.rd.api.warmup.Rd_WarmupExec).
package circlet.rd.api.warmup

import circlet.platform.api.KDateTime
import kotlinx.serialization.Serializable

@Serializable
data class Rd_WarmupExec(val id: String, val name: String, val devConfigurationId: String, val finishedAt: KDateTime? = null)
