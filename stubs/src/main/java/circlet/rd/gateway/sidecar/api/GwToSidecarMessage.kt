// Stand-in for the hosted service SDK's launcher messages to the relay sidecar
// (circlet.rd.gateway.sidecar.api.GwToSidecarMessage): JSON text frames `{"type": ..., ...}`.
package circlet.rd.gateway.sidecar.api

sealed class GwToSidecarMessage {
  data class Ping(val timestamp: Long) : GwToSidecarMessage()

  companion object {
    fun encodeToJson(message: GwToSidecarMessage): String = when (message) {
      is Ping -> """{"type":"Ping","timestamp":${message.timestamp}}"""
    }
  }
}
