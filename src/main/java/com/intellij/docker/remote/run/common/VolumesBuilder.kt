package com.intellij.docker.remote.run.common

/** Collects volume mounts in the `-v source:containerPath` form of `docker run` and `docker compose run`. */
class VolumesBuilder private constructor() {
  private val volumes = mutableListOf<String>()

  /** Mounts [source] (a named volume or a host folder) at [containerPath]. */
  fun addBoundVolume(containerPath: String, source: String): VolumesBuilder = apply { volumes += "$source:$containerPath" }

  /**
   * A copy, so volumes added after build do not change a list already returned.
   */
  fun build(): List<String> = volumes.toList()

  companion object {
    @JvmStatic
    fun builder(): VolumesBuilder = VolumesBuilder()
  }
}
