package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonProperty

/** A volume of a compose service in the long syntax (`type`, `source`, `target`, `read_only`). */
data class ServiceVolume(val type: String?, val source: String?, val target: String?, @get:JsonProperty("read_only") val readOnly: Boolean) {
  companion object {
    /**
     * Same as the constructor; the name states that the long syntax is used.
     */
    fun longSyntax(type: String?, source: String?, target: String?, readOnly: Boolean) = ServiceVolume(type, source, target, readOnly)
  }
}
