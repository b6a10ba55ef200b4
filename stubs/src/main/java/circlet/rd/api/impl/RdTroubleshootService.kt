// Stand-in for the hosted service SDK's troubleshooting service (circlet.rd.api.impl.rdTroubleshootService): calls
// <server>/api/sdk/rd-troubleshoot/<method>. A report starts with an id and the address (and headers) its archive is
// uploaded to.
package circlet.rd.api.impl

import circlet.platform.client.ApiClient
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

@Serializable
data class RdTroubleshootReportUpload(val reportId: String, val uploadUrl: String, val headers: Map<String, String>)

class RdTroubleshootService(private val api: ApiClient) {
  suspend fun initReport(id: String): RdTroubleshootReportUpload =
    ApiClient.json.decodeFromJsonElement(RdTroubleshootReportUpload.serializer(),
                                         api.call("rd-troubleshoot/init-report", buildJsonObject { put("id", JsonPrimitive(id)) }))
}

fun ApiClient.rdTroubleshootService(): RdTroubleshootService = RdTroubleshootService(this)
