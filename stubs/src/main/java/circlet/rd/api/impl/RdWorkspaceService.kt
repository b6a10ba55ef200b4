// Stand-in for the hosted service SDK's dev-environment service (circlet.rd.api.impl.rdWorkspaceService): calls
// <server>/api/sdk/rd-workspaces/<method>.
package circlet.rd.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.platform.api.Ref
import circlet.platform.client.ApiClient
import circlet.rd.api.OpenInIdeLinks
import circlet.rd.api.RdWorkspaceOwnerFilter
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.Rd_Workspace
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import runtime.batch.Batch
import runtime.batch.BatchInfo

class RdWorkspaceService(private val api: ApiClient) {
  suspend fun getById(id: String): Ref<Rd_Workspace>? {
    val answer = api.call("rd-workspaces/get-by-id", buildJsonObject { put("id", JsonPrimitive(id)) })
    if (answer is JsonNull) return null
    return ApiClient.json.decodeFromJsonElement(Rd_Workspace.serializer(), answer).let { Ref(it.id, it) }
  }

  suspend fun getProjectWorkspaces(project: ProjectIdentifier, states: List<RdWorkspaceState>, batch: BatchInfo,
                                   ownerFilter: RdWorkspaceOwnerFilter): Batch<Rd_Workspace> {
    val workspaces = api.list("rd-workspaces/project-workspaces", Rd_Workspace.serializer(), buildJsonObject {
      put("project", JsonPrimitive(project.text))
      put("states", JsonArray(states.map { JsonPrimitive(it.name) }))
      put("ownerFilter", JsonPrimitive(ownerFilter.name))
    })
    return Batch(workspaces.take(batch.batchSize))
  }

  suspend fun restartWorkspace(id: String) = call("restart", id)

  suspend fun openInIdeLinks(id: String): OpenInIdeLinks =
    ApiClient.json.decodeFromJsonElement(OpenInIdeLinks.serializer(), api.call("rd-workspaces/open-in-ide-links", buildJsonObject { put("id", JsonPrimitive(id)) }))

  suspend fun activateWorkspace(id: String) = call("activate", id)

  suspend fun hibernateWorkspace(id: String) = call("hibernate", id)

  suspend fun deleteWorkspace(id: String) = call("delete", id)

  suspend fun cancelDeletion(id: String) = call("cancel-deletion", id)

  suspend fun renameWorkspace(id: String, name: String) = call("rename", id, "name" to name)

  private suspend fun call(method: String, id: String, vararg more: Pair<String, String>) {
    api.call("rd-workspaces/$method", JsonObject(mapOf("id" to JsonPrimitive(id)) + more.associate { it.first to JsonPrimitive(it.second) }))
  }
}

fun rdWorkspaceService(api: ApiClient): RdWorkspaceService = RdWorkspaceService(api)

@JvmName("rdWorkspaceServiceOf")
fun ApiClient.rdWorkspaceService(): RdWorkspaceService = RdWorkspaceService(this)
