// Stand-in for the hosted service SDK's project service (circlet.client.pr): calls <server>/api/sdk/projects/<method>.
package circlet.client

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import circlet.platform.client.ApiClient
import circlet.platform.client.KCircletClient
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import runtime.batch.Batch
import runtime.batch.BatchInfo

class ProjectService(private val api: ApiClient) {
  /** The page [batchInfo] asks for of the projects whose name holds [term]. */
  suspend fun projectsBatch(batchInfo: BatchInfo, term: String?, @Suppress("UNUSED_PARAMETER") starred: Boolean? = null): Batch<Ref<PR_Project>> {
    val projects = api.list("projects/batch", PR_Project.serializer(), buildJsonObject {
      put("offset", batchInfo.offset); put("batchSize", batchInfo.batchSize); put("term", term)
    })
    return Batch(projects.map { Ref(it.id, it) })
  }
}

val KCircletClient.pr: ProjectService get() = ProjectService(api)
