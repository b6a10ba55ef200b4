package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication.ContainerUpdateResult
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import com.intellij.docker.agent.util.recoverSafeCatching
import com.intellij.docker.agent.util.safeCatching
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.coroutineContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class DockerAgentDeploymentImpl(
  private val context: DockerAgentContext,
  override val config: DockerAgentDeploymentConfig,
  private val pathMapper: DockerAgentPathMapper,
) : DockerAgentDeployment {

  init {
    LOG.debug("DockerAgentDeploymentImpl:<init>: {}", this)
  }

  override val agent: DockerAgent = context.agent

  override suspend fun deploy(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): ContainerUpdateResult {
    val messagesPrinter: DockerMessagesPrinter? = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    // Without a messages printer in the coroutine context, output goes to TtySink.NULL and is
    // discarded.
    val ttySink: TtySink = messagesPrinter?.let(DockerTerminalPipe.WithTty::asPipe)?.asTtySink() ?: TtySink.NULL
    return ApiTask { runDeploy(ttySink, imageBuilder) }.perform().getOrThrow()
  }

  override fun deployAsync(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): CompletableFuture<ContainerUpdateResult> {
    // The async variant never has a printer, so all progress output is discarded.
    return context.promiseApiTask { runDeploy(TtySink.NULL, imageBuilder) }
  }

  private suspend fun runDeploy(
    ttySink: TtySink,
    imageBuilder: DockerImageBuilder<DockerImageBuilderResult>,
  ): ContainerUpdateResult = try {
    // valueOf throws IllegalArgumentException when the configured source type matches no enum
    // constant.
    val sourceType = DockerAgentSourceType.valueOf(config.sourceType())
    val customRunOptionsCmd = getCustomRunOptionsCmd(config)
    // An explicit platform in the container config takes precedence over one parsed from the
    // custom run options.
    val platform = config.containerCmdConfig.platform ?: customRunOptionsCmd.platform
    when (sourceType) {
      DockerAgentSourceType.IMAGE -> {

        // Firstly, pull images that should exist as dependencies.
        config.implicitlyRequiredImages?.let { implicitlyRequiredImages ->
          ttySink.coloredTtyPrintln(
            DockerAgentBundle.message("DockerAgentDeploymentImpl.checking.implicitly.required.image.dependencies",
                                      implicitlyRequiredImages.joinToString(", ")), TtySink.Colors.BLUE)
          // Dependencies are pulled one at a time in list order, and the first failure stops the
          // remaining pulls and the deployment.
          implicitlyRequiredImages.forEach { requiredImageName ->
            pullImageIfNeeded(context, requiredImageName, ttySink, platform)
          }
        }

        // Only the first tag is used for an image source; a null or empty tag list is rejected
        // before any pull or container work starts.
        val imageTag = config.imageTags?.firstOrNull()
                       ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentDeploymentImpl.either.image.tag.or.id.is.required"))

        val deployResult = if (config.isBuildImageOnly) {
          // Build-only for an image source just makes sure the image is present locally; no
          // container is created and none is attached to the result.
          pullImageIfNeeded(context, imageTag, ttySink, platform)
        }
        else {
          // By default, the image is pulled only if it is needed.
          // With PullImage.ALWAYS it is pulled before the container is created.
          if (config.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS) {
            // ALWAYS skips the optimistic attempt: the image is pulled first and the container is
            // built from the resulting image id.
            pullImage(context, imageTag, ttySink, platform).also {
              val container = createContainer(context, it.imageId, ttySink, config, pathMapper, customRunOptionsCmd)
              it.setNewAgentContainer(container)
            }
          }
          else {
            // Optimistic path: create the container from the tag as given and pull only if that
            // fails, so no network round trip happens when the image is already local.
            safeCatching {
              val container = createContainer(context, imageTag, ttySink, config, pathMapper, customRunOptionsCmd)
              toDeployResult(container.imageId, context).also {
                it.setNewAgentContainer(container)
              }
            }.recoverSafeCatching { error ->
              if (error is NotFoundException && config.pullImage != DockerAgentDeploymentConfig.PullImage.NEVER) {
                // Maybe the image is not pulled yet.
                ttySink.ttyPrintln(error.dockerUserFriendlyMessage())
                // Retry once after pulling; the container is then created from the pulled image id
                // rather than the tag, and a second failure propagates unchanged.
                pullImage(context, imageTag, ttySink, platform).also {
                  val container = createContainer(context, it.imageId, ttySink, config, pathMapper, customRunOptionsCmd)
                  it.setNewAgentContainer(container)
                }
              }
              else {
                // Anything other than a missing image, or any error when pulling is set to NEVER,
                // is rethrown and ends the deployment.
                throw error
              }
            }.getOrThrow()
          }
        }
        deployResult
      }
      else -> {
        val imageId = buildImage(imageBuilder = imageBuilder)

        // Without an image tag, listeners learn about the newly built image only through a synthetic tag event.
        if (config.imageTags.isNullOrEmpty()) {
          (context.agent as? DockerAgentImpl)?.run {
            processSyntheticEvent(DockerEvent.Image.Tag(imageId))
          }
        }

        val deployResult = toDeployResult(imageId, context)
        // For a built image, build-only returns the image result without a container; otherwise
        // the container is created from the fresh image id, not a tag.
        if (!config.isBuildImageOnly) {
          val container = createContainer(context, imageId, ttySink, config, pathMapper, customRunOptionsCmd)
          deployResult.setNewAgentContainer(container)
        }
        deployResult
      }
    }
  }
  finally {
    // Runs on every exit, including failures, so the terminal cursor state is reset even when
    // pulling, building or creating the container throws.
    ttySink.ttyCursorShow(false)
  }

  override fun toString(): String = "DockerAgentDeploymentImpl(config=${config.toDebugString()}, pathMapper=$pathMapper)"

  companion object {

    private fun DockerAgentDeploymentConfig.toDebugString() = "${this::class.java.simpleName}(sourceType=${this.sourceType()}" +
                                                              ", file=$file, imageTags=${imageTags.contentToString()}" +
                                                              ", isCreateContainerOnly=$isCreateContainerOnly" +
                                                              ", isBuildImageOnly=$isBuildImageOnly" +
                                                              ", customContextFolder=$customContextFolder" +
                                                              ", isKeepExistingContainer=$isKeepExistingContainer" +
                                                              ", customRunOptions=${customRunOptions.contentToString()}" +
                                                              ", customBuildOptions=${customBuildOptions.contentToString()}" +
                                                              ", implicitlyRequiredImages=${implicitlyRequiredImages.contentToString()}" +
                                                              ", pullImage=$pullImage" +
                                                              ", containerName=$containerName" +
                                                              ", labels=${labels.contentToString()}" +
                                                              ", containerCmdConfig=$containerCmdConfig)"

    private val LOG: Logger = LoggerFactory.getLogger(DockerAgentDeploymentImpl::class.java)
  }
}
