/*
 * Wraps a docker-java image listing together with its optional inspection result and exposes them
 * through the agent image API. Env, user, arch and os are read once from the inspection at
 * construction, and they become empty or null when there is no inspection. Names and IDs are read
 * from the listing each time they are requested. Pushing first tags the image when the target tag
 * is missing, then streams the push through a progress callback inside an ApiTask. Deletion runs
 * as a promised API task.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectImageResponse
import com.github.dockerjava.api.model.Image
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.nullize
import java.util.concurrent.CompletableFuture

/**
 * An agent-based implementation of a Docker image.
 */
class DockerAgentImageImpl(
  agentContext: DockerAgentContext,
  override val image: Image,
  imageInspect: InspectImageResponse?,
) : DockerAgentApplicationBase(agentContext), DockerAgentImage {

  /**
   * Each "KEY=VALUE" entry is split at its first "=": "A=b=c" gives A to "b=c", and "FOO" gives
   * FOO to "". A repeated key keeps its last value.
   */
  override val env: Map<String, String> = imageInspect?.config?.env?.map { it.trim() }?.associate { it.substringBefore("=") to it.substringAfter("=", "") }
                                          ?: emptyMap()
  // an image without a USER has an empty one: it runs as root, as one without the key does
  override val user: String? = imageInspect?.config?.user?.ifEmpty { null }
  override val arch: String? = imageInspect?.arch
  override val os: String? = imageInspect?.os

  override val presentableName: String?
    get() {
      // Repo tags are preferred, and digests are used only when the tags give null.
      val tags = image.repoTags?.nullize() ?: image.repoDigests?.nullize() ?: emptyArray()
      return if (tags.isNotEmpty() && tags.none { it.contains("<none>") }) joinForPresentableName(tags)
      else DockerUtil.shortedId(image.id)
    }

  override val uniqueName: String
    get() = imageId

  override val imageId: String
    get() = image.id

  override val imageRepoTags: Array<String>
    get() = image.repoTags ?: emptyArray()

  override suspend fun callDockerJavaInspection(): Any = client.inspectImageCmd(imageId).execOnIO()

  override suspend fun pushImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess {
    val apiTask = ApiTask(object : ApiTask.Computation<OngoingProcess> {
      override suspend fun run(): OngoingProcess {
        val repository: String = config.getQualifiedRepository()
        val tag = config.getTag()
        // 1. tag image in case there is not the tag added yet.
        if (!hasImageTag(config)) {
          // This adds repository:tag as an alias of the image ID, which the push that follows
          // looks up by repository.
          client.tagImageCmd(imageId, repository, tag).execOnIO()
        }
        // 2. push image
        val push = client.pushImageCmd(repository)
        config.getAuthConfig()?.let {
          push.withAuthConfig(AuthConfigEx(it))
        }
        // With a null tag, no tag is passed to the push command.
        if (tag != null) {
          push.withTag(tag)
        }
        // The callback turns push progress into the returned OngoingProcess and reports it under
        // the qualified tag.
        return push.exec(PushImageResultCallbackImpl(callback, config.getQualifiedTag()))
      }
    })
    // This waits for the task and rethrows its failure instead of returning a result.
    return apiTask.perform().getOrThrow()
  }


  override fun deleteImage(): CompletableFuture<Unit> =
    context.promiseApiTask(object : ApiTask.Computation<Unit> {
      override suspend fun run() {
        client.removeImageCmd(imageId).execOnIO()
      }
    })

  /**
   * This is an exact string match against the qualified tag, so the same image under another
   * registry prefix counts as untagged.
   */
  private fun hasImageTag(config: DockerAgentRepositoryConfig): Boolean = imageRepoTags.contains(config.getQualifiedTag())

}
