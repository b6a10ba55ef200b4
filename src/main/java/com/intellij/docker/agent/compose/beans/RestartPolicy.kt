package com.intellij.docker.agent.compose.beans

/** A restart policy of a compose service's container, by its compose name (`no`, `always`, `on-failure`, `unless-stopped`). */
data class RestartPolicy(val name: String) {
  companion object {
    /**
     * Lets Java call RestartPolicy.noRestart() directly, without going through Companion.
     */
    @JvmStatic
    fun noRestart(): RestartPolicy = RestartPolicy("no")
  }
}
