/*
 * Describes an image on the engine an agent reaches: its id, tags, environment and platform. It
 * can be pushed or deleted, and its JSON inspection runs in the agent's coroutine scope.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.Image
import com.intellij.docker.agent.util.toJson
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.future

interface DockerAgentImage : DockerAgentApplication {
  val image: Image
  val imageId: String
  val imageRepoTags: Array<String>
  val env: Map<String, String>
  val user: String?
  val arch: String?
  val os: String?

  suspend fun pushImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess
  fun deleteImage(): CompletableFuture<Unit>

  /** The engine's inspection of the image, as JSON. */
  fun inspectJson(): CompletableFuture<String?> = agent.scope.future { callDockerJavaInspection().toJson() }
}
