// Stand-in for the hosted service SDK's relay-sidecar messages to the launcher
// (circlet.rd.gateway.sidecar.api.SidecarToGwMessage): JSON text frames `{"type": ..., ...}`.
package circlet.rd.gateway.sidecar.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

sealed class SidecarToGwMessage {
  data class Pong(val timestamp: Long) : SidecarToGwMessage()
  data class SidecarCapabilities(val canReportNetworkLatency: Boolean) : SidecarToGwMessage()
  data class Unknown(val type: String) : SidecarToGwMessage()

  companion object {
    fun decodeFromJson(text: String): SidecarToGwMessage {
      val obj = Json.parseToJsonElement(text) as JsonObject
      return when (val type = obj.getValue("type").jsonPrimitive.content) {
        "Pong" -> Pong(obj.getValue("timestamp").jsonPrimitive.long)
        "SidecarCapabilities" -> SidecarCapabilities(obj.getValue("canReportNetworkLatency").jsonPrimitive.boolean)
        else -> Unknown(type)
      }
    }
  }
}
