package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.command.BuildImageCmd
import com.github.dockerjava.api.exception.DockerClientException
import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.cli.model.DockerBuildCliParser
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The build of a deployment config's Dockerfile, with its build args and `docker build` options. docker-java packs the build context into a temporary tar when
 * the command is made; the command is closed, and the tar with it, once the build is over.
 */
internal class BuildImageCmdWithCleanup private constructor(private val cmd: BuildImageCmd, private val context: File) {
  /**
   * Until withTtySink is called, output goes to the NULL sink.
   */
  private var ttySink: TtySink = TtySink.NULL

  fun withTtySink(sink: TtySink) {
    ttySink = sink
  }

  fun execBuildImage(callback: BuildCallback) {
    // Printed before exec, so this message comes ahead of any build output.
    ttySink.ttyPrintln(DockerAgentBundle.message("BuildImageCmdWithCleanup.sending.build.context", context))
    cmd.exec(object : ResultCallback<BuildResponseItem> by callback {
      override fun onComplete() {
        callback.onComplete()
        // The caller's callback completes first; then the command, and the context tar it holds,
        // are closed.
        cmd.close()
      }
    })
  }

  companion object {
    /** The context is the config's context folder, else the Dockerfile's folder. */
    fun forConfig(client: DockerClient, config: DockerAgentDeploymentConfig): BuildImageCmdWithCleanup {
      val dockerfile = config.file ?: throw ApiTaskException(DockerAgentBundle.message("BuildImageCmdWithCleanup.no.dockerfile"))
      // absoluteFile gives a bare "Dockerfile" a parent folder; its parentFile alone would be
      // null.
      val context = config.customContextFolder ?: dockerfile.absoluteFile.parentFile
      val cmd = client.buildImageCmd().withBaseDirectory(context).withDockerfile(dockerfile)
      // Tags go in as a set, so duplicates are dropped.
      config.imageTags?.let { cmd.withTags(it.toSet()) }
      config.buildArgs?.forEach { cmd.withBuildArg(it.name, it.value) }
      config.customBuildOptions?.let { DockerBuildCliParser().parse(cmd, it) }
      return BuildImageCmdWithCleanup(cmd, context)
    }
  }
}

/**
 * Shows the build's output on [ttySink] and resumes [continuation] with the built image's id and its tag (the id
 * when the image got no tag), or with the engine's failure.
 */
internal class BuildCallback(private val continuation: CancellableContinuation<Pair<String, String>>, ttySink: TtySink)
  : DockerCallbackWithTtySink<BuildResponseItem>(ttySink) {
  private var imageId: String? = null
  private var tag: String? = null

  override fun onNext(item: BuildResponseItem) {
    ttyHandler.handleItem(DockerResponseItem.fromAgentItem(item).build())
    // The last item that names an image id wins.
    item.imageId?.let { imageId = it }
    // "Successfully tagged app:latest\n" gives "app:latest". Other lines give nothing and keep the
    // earlier tag.
    item.stream?.substringAfter("Successfully tagged ", "")?.trim()?.takeIf { it.isNotEmpty() }?.let { tag = it }
    // A failed step comes as an item of the stream, not as a failed request.
    if (item.isErrorIndicated) onError(DockerClientException(item.errorDetail?.message ?: item.error))
  }

  override fun onComplete() {
    super.onComplete()
    // Skipped when an error or a cancellation already ended the continuation, which may be resumed
    // only once.
    if (!continuation.isActive) return
    val id = imageId
    if (id != null) continuation.resume(id to (tag ?: id))
    else continuation.resumeWithException(DockerClientException(DockerAgentBundle.message("DockerAgentApplication.cant.retrieve.image.id")))
  }

  override fun doOnError(throwable: Throwable) {
    // The same guard, so an error after the continuation has ended is dropped.
    if (continuation.isActive) continuation.resumeWithException(throwable)
  }
}

internal class DockerAgentImageBuilderImpl(private val client: DockerClient) : DockerAgent.DockerImageBuilder {
  override suspend fun build(config: DockerAgentDeploymentConfig, ttySink: TtySink): DockerImageBuilderResult =
    suspendCancellableCoroutine<Pair<String, String>> { continuation ->
      val buildCallback = BuildCallback(continuation, ttySink)
      // Registered before the build starts, so a cancellation at any point closes the callback.
      continuation.invokeOnCancellation { buildCallback.close() }
      BuildImageCmdWithCleanup.forConfig(client, config).apply { withTtySink(ttySink) }.execBuildImage(buildCallback)
    }.let { DockerImageBuilderResult(it.first, it.second) }
}
