/*
 * Deploys a Docker image as a container, or builds one and optionally runs it, reporting progress
 * to a TtySink. Both deploy entry points go through runDeploy. For an IMAGE source it first pulls
 * the listed dependency images, then either pulls the tagged image or tries to create the
 * container and pulls only when the image is missing. Other sources build the image through the
 * given builder and then create a container unless only the build is wanted. createContainer
 * removes a matching older container, merges the settings into one create command and starts the
 * container, while pullImage retries with another CPU architecture when no platform was requested.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Image
import com.github.dockerjava.api.model.PullResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication.ContainerUpdateResult
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.NoSuchImageException
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.recoverSafeCatching
import com.intellij.docker.agent.util.safeCatching
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds the deployment settings, the agent context and the path mapper that is passed to every
 * container creation for this deployment.
 */
internal class DockerAgentDeploymentImpl(
  private val context: DockerAgentContext,
  override val config: DockerAgentDeploymentConfig,
  private val pathMapper: DockerAgentPathMapper,
) : DockerAgentDeployment {

  init {
    LOG.debug("DockerAgentDeploymentImpl:<init>: {}", this)
  }

  override val agent: DockerAgent = context.agent

  /**
   * Progress goes to the messages printer found in the calling coroutine's context; when there is
   * none, output goes to TtySink.NULL and is discarded.
   */
  override suspend fun deploy(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): ContainerUpdateResult {
    val messagesPrinter: DockerMessagesPrinter? = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    val ttySink: TtySink = messagesPrinter?.asPipe()?.asTtySink() ?: TtySink.NULL
    return ApiTask { runDeploy(ttySink, imageBuilder) }.perform().getOrThrow()
  }

  /**
   * Unlike deploy, this never prints progress, because it always passes TtySink.NULL, and it
   * reports the result through the future from promiseApiTask.
   */
  override fun deployAsync(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): CompletableFuture<ContainerUpdateResult> {
    return context.promiseApiTask { runDeploy(TtySink.NULL, imageBuilder) }
  }

  private suspend fun runDeploy(
    ttySink: TtySink,
    imageBuilder: DockerImageBuilder<DockerImageBuilderResult>,
  ): ContainerUpdateResult = try {
    // Enum valueOf throws IllegalArgumentException when the configured string is not exactly a
    // constant name, and that happens before any Docker call.
    val sourceType = DockerAgentSourceType.valueOf(config.sourceType())
    val customRunOptionsCmd = config.getCustomRunOptionsCmd()
    // A platform in the container config takes priority over one parsed from the custom run
    // options; with neither, platform is null and pullImage may fall back to another architecture.
    val platform = config.containerCmdConfig.platform ?: customRunOptionsCmd.platform
    when (sourceType) {
      DockerAgentSourceType.IMAGE -> {

        // Firstly, pull images that should exist as dependencies.
        config.implicitlyRequiredImages?.let { implicitlyRequiredImages ->
          ttySink.coloredTtyPrintln(
            DockerAgentBundle.message("DockerAgentDeploymentImpl.checking.implicitly.required.image.dependencies",
                                      implicitlyRequiredImages.joinToString(", ")), TtySink.Colors.BLUE)
          // Dependencies are checked in list order and pulled only when missing locally; the first
          // failure stops the deployment before the main image is handled.
          implicitlyRequiredImages.forEach { requiredImageName ->
            pullImageIfNeeded(context, requiredImageName, ttySink, platform)
          }
        }

        // Only the first tag is used; a null or empty tag array fails with ApiTaskException.
        val imageTag = config.imageTags?.firstOrNull()
                       ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentDeploymentImpl.either.image.tag.or.id.is.required"))

        // For an image source, build-only just ensures the image is present locally, and no
        // container is created.
        val deployResult = if (config.isBuildImageOnly) {
          pullImageIfNeeded(context, imageTag, ttySink, platform)
        }
        else {
          // By default, the image is pulled only if it is needed.
          // With PullImage.ALWAYS it is pulled before the container is created.
          if (config.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS) {
            // The container is created from the pulled image's id rather than the tag, so it uses
            // exactly the image this pull resolved.
            pullImage(context, imageTag, ttySink, platform).also {
              val container = createContainer(context, it.imageId, ttySink, config, pathMapper, customRunOptionsCmd)
              it.setNewAgentContainer(container)
            }
          }
          else {
            // Optimistic path: create straight from the tag and find the result image by the id
            // the new container reports, with no registry access when the image exists.
            safeCatching {
              val container = createContainer(context, imageTag, ttySink, config, pathMapper, customRunOptionsCmd)
              toDeployResult(container.imageId, context).also {
                it.setNewAgentContainer(container)
              }
            }.recoverSafeCatching { error ->
              if (error is NotFoundException && config.pullImage != DockerAgentDeploymentConfig.PullImage.NEVER) {
                // Maybe the image is not pulled yet.
                ttySink.ttyPrintln(error.dockerUserFriendlyMessage())
                // Retry path: after a successful pull, the second create uses the resolved image
                // id.
                pullImage(context, imageTag, ttySink, platform).also {
                  val container = createContainer(context, it.imageId, ttySink, config, pathMapper, customRunOptionsCmd)
                  it.setNewAgentContainer(container)
                }
              }
              else {
                // Any other error, and NotFoundException under PullImage.NEVER, fails the
                // deployment unchanged.
                throw error
              }
            }.getOrThrow()
          }
        }
        deployResult
      }
      else -> {
        // Every source type other than IMAGE is built through imageBuilder, and build failures
        // surface as ApiTaskException.
        val imageId = buildImage(imageBuilder = imageBuilder)

        // Without an image tag, listeners learn about the newly built image only through a synthetic tag event.
        if (config.imageTags.isNullOrEmpty()) {
          (context.agent as? DockerAgentImpl)?.run {
            // The tag event is only raised when the agent is a DockerAgentImpl; for other agent
            // types this step is skipped.
            processSyntheticEvent(DockerEvent.Image.Tag(imageId))
          }
        }

        val deployResult = toDeployResult(imageId, context)
        // With isBuildImageOnly the result carries only the image; otherwise the new container is
        // attached to it.
        if (!config.isBuildImageOnly) {
          val container = createContainer(context, imageId, ttySink, config, pathMapper, customRunOptionsCmd)
          deployResult.setNewAgentContainer(container)
        }
        deployResult
      }
    }
  }
  finally {
    // Runs after success and failure alike, so this cursor call on the sink is made even when
    // deployment throws.
    ttySink.ttyCursorShow(false)
  }

  override fun toString(): String = "DockerAgentDeploymentImpl(config=${config.toDebugString()}, pathMapper=$pathMapper)"

  companion object {

    /**
     * contentToString prints "null" for a null array, so absent option arrays are logged without
     * failing.
     */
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

/**
 * Parses the custom run options as docker run CLI arguments into a create command config; with no
 * custom run options the empty config is returned and containerName is not applied.
 */
internal fun DockerAgentDeploymentConfig.getCustomRunOptionsCmd(): CreateContainerCmd {
  val cmdConfig = CreateContainerCmdConfig()
  val cliOptions = customRunOptions ?: return cmdConfig
  // Relative paths in the options are resolved against customContextFolder, or else against the
  // folder holding the configured file, or not at all when both are null.
  val context = customContextFolder ?: file?.parentFile
  val parser = DockerRunCliParser().apply {
    context?.also { setContextFolder(it) }
  }
  parser.parse(cmdConfig, cliOptions)
  // Applied after parsing, so a set containerName replaces any name given in the run options.
  containerName.nullize()?.let {
    cmdConfig.withName(it)
  }
  return cmdConfig
}

/**
 * Turns builder failures into ApiTaskException: an ExecutionException reports its cause's
 * Docker-friendly message, and a build without an image id is also an error.
 */
@Throws(ApiTaskException::class)
internal suspend fun buildImage(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): String {
  val result = try {
    imageBuilder.build()
  }
  catch (e: InterruptedException) {
    throw ApiTaskException(e.message)
  }
  catch (e: ExecutionException) {
    throw ApiTaskException(e.cause?.dockerUserFriendlyMessage() ?: e.message)
  }
  return result.imageId ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentApplication.cant.retrieve.image.id"))
}

/**
 * Pulls one image and resolves it locally afterwards; returns null when the pull finished but no
 * matching local image is found, which lets pullImage try another platform.
 */
@Throws(ApiTaskException::class)
private suspend fun doPullImage(
  context: DockerAgentContext,
  imageTagOrId: String,
  ttySink: TtySink,
  platform: String?
): ContainerUpdateResultImpl? {
  // The platform is set on the tag before the endpoint is derived from it, so the pull request
  // carries that platform.
  val tag = DockerRepoTag.fromString(imageTagOrId).also { it.platform = platform }
  val endpoint = tag.toAgentRepositoryConfig()
  // A sha256 id is never pulled; it is looked up locally, and an absent image fails with
  // IOException from toDeployResult.
  if (imageTagOrId.startsWith("sha256:")) {
    return toDeployResult(imageTagOrId, context)
  }
  try {
    // Suspends until the pull callback finishes: onComplete resumes normally, doOnError resumes
    // with the error, and cancelling the coroutine closes the callback.
    suspendCancellableCoroutine<Unit> { continuation ->
      object : DockerCallbackWithTtySink<PullResponseItem>(ttySink = ttySink) {
        override fun onComplete() {
          super.onComplete()
          continuation.resume(Unit)
        }

        override fun onNext(agentItem: PullResponseItem) {
          // Each pull progress item is wrapped and handed to the sink's tty handler so layer
          // progress is shown as it arrives.
          val wrappedItem = DockerResponseItem.fromAgentItem(agentItem).build()
          ttyHandler.handleItem(wrappedItem)
        }

        override fun doOnError(throwable: Throwable) {
          continuation.resumeWithException(throwable)
        }
      }.also {
        continuation.invokeOnCancellation { _ -> it.close() }
      }.let { callback ->
        preparePullImageCmd(context.agent, endpoint)
          .exec(callback)
      }
    }
  }
  catch (e: InterruptedException) {
    throw ApiTaskException(e)
  }
  catch (e: IOException) {
    throw ApiTaskException(e)
  }

  // A digest reference is matched against every local image's repo digests by suffix, because the
  // tag alone may not name the pulled image; other references are looked up by id or tag.
  val image: DockerAgentImage? = when {
    endpoint.digest != null -> {
      context.agent.obtainImages().getOrThrow()
        .find { image ->
          image.image.repoDigests?.any { it.endsWith(endpoint.digest!!) } == true
        }
    }
    else -> context.agent.findImageByIdOrTag(imageTagOrId).getOrThrow()
  }
  return image?.image?.let { toDeployResult(it, context) }
}

/**
 * Example: with no platform on an X86_64 host, a pull that resolves nothing is retried once as
 * ARM64; on any other known architecture it is retried as X86_64.
 */
@Throws(ApiTaskException::class)
internal suspend fun pullImage(
  context: DockerAgentContext,
  imageTagOrId: String,
  ttySink: TtySink,
  platform: String?
): ContainerUpdateResultImpl {
  val result = doPullImage(context, imageTagOrId, ttySink, platform)
  if (result != null) {
    return result
  }

  val currentArch = Platform.getArch()
  // An explicit platform or an unknown host architecture means no fallback, and the missing image
  // is reported at once.
  if (platform != null || currentArch == null) {
    throw NoSuchImageException(imageTagOrId)
  }

  val newArchToTry = when (currentArch) {
    Platform.Arch.X86_64 -> Platform.Arch.ARM64
    else -> Platform.Arch.X86_64
  }
  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.fallback.to.different.platform", newArchToTry),
                            TtySink.Colors.BLUE)
  return doPullImage(context, imageTagOrId, ttySink, newArchToTry.toString())
         ?: throw NoSuchImageException(imageTagOrId)
}

/**
 * If inspecting the image fails, the result is still built, with a null inspect response.
 */
private suspend fun toDeployResult(image: Image, context: DockerAgentContext): ContainerUpdateResultImpl {
  val response = safeCatching {
    context.agent.dockerClient.inspectImageCmd(image.id).execOnIO()
  }.getOrNull()

  return ContainerUpdateResultImpl(DockerAgentImageImpl(context, image, response))
}

/**
 * Resolves by id or tag; an image that is not found locally is an IOException rather than a null
 * result.
 */
private suspend fun toDeployResult(imageId: String, context: DockerAgentContext): ContainerUpdateResultImpl {
  return context.agent.findImageByIdOrTag(imageId).getOrThrow()
         ?.let { ContainerUpdateResultImpl(it) }
         ?: throw IOException("Cannot find image $imageId locally")
}

/**
 * Uses the local image when findImageByIdOrTag finds it and only otherwise prints the fully
 * qualified reference and pulls.
 */
@Throws(ApiTaskException::class)
internal suspend fun pullImageIfNeeded(
  context: DockerAgentContext,
  imageTagOrId: String,
  ttySink: TtySink,
  platform: String?
): ContainerUpdateResultImpl {
  val localImage = context.agent.findImageByIdOrTag(imageTagOrId).getOrThrow()?.image

  return when (localImage) {
    null -> {
      val fullyQualifiedReference = DockerRepoTag.fromString(imageTagOrId).fullyQualifiedReference
      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.unable.to.find.image.locally",
                                                          fullyQualifiedReference),
                                TtySink.Colors.BLUE)
      pullImage(context, imageTagOrId, ttySink, platform)
    }
    else -> toDeployResult(localImage, context)
  }
}

/**
 * Prints the container id, name and start message before issuing the start command, so they appear
 * even if starting fails.
 */
private suspend fun startContainer(context: DockerAgentContext,
                                   containerId: String,
                                   containerName: String,
                                   ttySink: TtySink) {
  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.container.id", containerId), TtySink.Colors.BLUE)
  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.container.name", containerName), TtySink.Colors.BLUE)
  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.starting.container", containerName), TtySink.Colors.BLUE)
  context.agent.dockerClient.startContainerCmd(containerId).execOnIO()
}

internal suspend fun createContainer(context: DockerAgentContext,
                                     imageId: String,
                                     ttySink: TtySink,
                                     config: DockerAgentDeploymentConfig,
                                     pathMapper: DockerAgentPathMapper,
                                     customRunOptionsCmd: CreateContainerCmd): DockerAgentContainer {
  // The deployment config must also be a DockerAgentContainerConfig, or this cast throws
  // ClassCastException.
  val priorityConfig = DockerAgentContainerConfigImpl(config as DockerAgentContainerConfig).toCmdConfig(pathMapper)
  // A matching older container is removed with force, which also removes it while it is still
  // running.
  if (!config.isKeepExistingContainer) {
    findPreviousContainer(context, config)?.let { oldContainerId ->
      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.existing.container.found.removing", oldContainerId),
                                TtySink.Colors.BLUE)
      context.client.removeContainerCmd(oldContainerId).withForce(true).execOnIO()
    }
  }

  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.creating.container"), TtySink.Colors.BLUE)
  // Deployment container settings are transferred into the command first and the parsed custom run
  // options second.
  val createContainerCmd = (context.client::createContainerCmd)(imageId)
    .also {
      CreateContainerCmdValueTransfers.CreateContainerCmdTransfer(pathMapper).also { transfer ->
        transfer.transferFromTo(priorityConfig, it)
        transfer.transferFromTo(customRunOptionsCmd, it)
      }
      // Set after the transfers, so the image id passed in is the one the container is created
      // from.
      it.withImage(imageId)
      it.withAllBoundPortsExposed()
      if (config.withTty()) {
        it.withTty(true)
      }
    }

  val createContainerResponse = createContainerCmd.execOnIO()

  val containerId = createContainerResponse.id
  createContainerResponse.warnings?.filterNotNull()?.forEach {
    ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.warning", it), TtySink.Colors.ORANGE)
  }

  // Starting is skipped for create-only deployments and when the agent is not connected; the
  // container is still created and returned.
  if (context.agent.isConnected && !config.isCreateContainerOnly) {
    // Without a configured name, the name Docker assigned is read back through inspect so the
    // messages can show it.
    val containerName = config.containerName.nullize() ?: context.client
      .inspectContainerCmd(containerId)
      .execOnIO()
      .name
    //wrap in quotes
    val effectiveContainerName = containerName.safeQuote()
    startContainer(context, containerId, effectiveContainerName, ttySink)
  }
  // Returns the agent's own view of the new container; if the agent cannot find it, an
  // ApiTaskException is thrown.
  return context.agent.findContainer(containerId).getOrThrow()
         ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentDeploymentImpl.cannot.find.created.container", containerId))
}

/**
 * Picks at most one earlier container to replace: by name when containerName is set, otherwise by
 * the run-configuration label value; with neither, nothing is listed and null is returned.
 */
private suspend fun findPreviousContainer(context: DockerAgentContext, config: DockerAgentDeploymentConfig): String? {
  var condition: ((Container) -> Boolean)? = null
  if (!config.containerName.isNullOrEmpty()) {
    // Docker lists container names with a leading slash, so "web" becomes "/web" before comparing.
    val searchPattern = if (config.containerName.startsWith("/")) config.containerName else "/" + config.containerName
    condition = { container ->
      container.names?.contains(searchPattern) ?: false
    }
  }
  else {
    config.labels?.asSequence()?.filter { it.key == "com.intellij.docker.source.run.configuration" }?.firstOrNull()?.also {
      condition = { container ->
        container.labels?.let { labels -> it.value == labels["com.intellij.docker.source.run.configuration"] } ?: false
      }
    }
  }
  return condition?.let {
    // withShowAll includes stopped containers, so a stopped container with the same name or label
    // is also found and removed.
    val cmd = context.agent.dockerClient.listContainersCmd().withShowAll(true)
    val containers = cmd.execOnIO()
    containers.firstOrNull(it)?.id
  }
}

/**
 * A null name becomes an empty string; "web" becomes "'web'".
 */
private fun String?.safeQuote() = if (this == null) "" else "'$this'"
