package com.intellij.docker.agent.progress

/**
 * Builds an image (through the engine's API or the docker CLI).
 */
interface DockerImageBuilder<T> {
  /**
   * Suspends until the build has ended and returns its result.
   */
  suspend fun build(): T
}

/** The built image, by id and by the tag it was given; either is null when the build output did not name it. */
data class DockerImageBuilderResult(val imageId: String?, val imageTag: String?)
