// Stand-in for the hosted service SDK's dev-environment service (circlet.rd.api.impl.rdWorkspaceService): calls
// <server>/api/sdk/rd-workspaces/<method>.
package circlet.rd.api.impl

import circlet.platform.client.ApiClient
import circlet.platform.client.Ref
import circlet.rd.api.Rd_Workspace
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class RdWorkspaceService(private val api: ApiClient) {
  suspend fun getById(id: String): Ref<Rd_Workspace>? {
    val answer = api.call("rd-workspaces/get-by-id", buildJsonObject { put("id", JsonPrimitive(id)) })
    if (answer is JsonNull) return null
    return ApiClient.json.decodeFromJsonElement(Rd_Workspace.serializer(), answer).let { Ref(it.id, it) }
  }

  suspend fun restartWorkspace(id: String) {
    api.call("rd-workspaces/restart", buildJsonObject { put("id", JsonPrimitive(id)) })
  }
}

fun rdWorkspaceService(api: ApiClient): RdWorkspaceService = RdWorkspaceService(api)

@JvmName("rdWorkspaceServiceOf")
fun ApiClient.rdWorkspaceService(): RdWorkspaceService = RdWorkspaceService(this)
