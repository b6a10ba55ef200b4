/*
 * Implements the Docker agent on top of a docker-java client, turning each query or action into an
 * ApiTask computation that receives this agent and returns a DockerResult. connect stores the CLI
 * facade and runs the connect computation; the client, CLI facade and connection flag it leaves
 * behind are read by the public getters, the inner context class and the computations. Daemon
 * events are fanned out to registered listeners through one lazily started events stream, guarded
 * by the agent's monitor. disconnect clears the flag, cancels the scope, closes the events stream
 * and then closes the client.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.PullResponseItem
import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.async.ResultCallbackTemplate
import com.github.dockerjava.api.model.Event
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.RemoteApiVersion
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentContext.DockerClientExt
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.auth.DockerClientConfigWithCustomAuth
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.fix.DockerClientConfigWithFixedObjectMapper
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import com.intellij.docker.agent.util.trimShaPrefix
import com.sun.jna.LastErrorException
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.nio.file.FileSystemException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import com.github.dockerjava.zerodep.shaded.org.apache.hc.core5.http.NoHttpResponseException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The scope is used both for promiseApiTask futures and by disconnect, which cancels it, so work
 * launched through it stops when the agent disconnects.
 */
class DockerAgentImpl @DelicateCoroutinesApi constructor (final override val scope: CoroutineScope
) : DockerAgent {

  /**
   * Held as the extended wrapper; the plain docker-java client is reached through its dockerClient
   * property.
   */
  internal var myClient: DockerClientExt? = null

  private var myCliFacade: DockerCliFacade? = null

  /**
   * Volatile so that the false written by disconnect is seen by threads reading isConnected
   * without taking the agent lock.
   */
  @Volatile
  internal var myIsConnected = false

  private var myEventsListener: AgentEventsListener? = null

  init {
    // Silences the java.util.logging output of docker-java's result callbacks
    java.util.logging.Logger.getLogger(ResultCallbackTemplate::class.java.name).level = Level.OFF
  }

  /**
   * Throws IllegalStateException until connect has stored a facade.
   */
  override val cliFacade: DockerCliFacade
    get() = myCliFacade ?: throw IllegalStateException("Not connected")

  override val dockerClient: DockerClient
    get() = myClient?.dockerClient ?: throw IllegalStateException("Not connected")

  override val isConnected: Boolean
    get() = myIsConnected

  /**
   * Each obtain method follows the same shape: run the computation through ApiTask, then map the
   * resulting list to an array inside the DockerResult.
   */
  override suspend fun obtainContainers(): DockerResult<Array<DockerAgentContainer>> {
    return ApiTask(ObtainContainersComputation(this)).perform().map { it.toTypedArray() }
  }

  override suspend fun obtainNetworks(): DockerResult<Array<DockerAgentNetwork>> {
    return ApiTask(ObtainNetworksComputation(this)).perform().map { it.toTypedArray() }
  }

  override suspend fun obtainVolumes(): DockerResult<Array<DockerAgentVolume>> {
    return ApiTask(ObtainVolumesComputation(this)).perform().map { it.toTypedArray() }
  }

  override suspend fun loadImage(stream: InputStream): DockerResult<Unit> {
    return ApiTask(LoadImageComputation(this, stream)).perform()
  }

  override suspend fun obtainImages(label: String?, all: Boolean): DockerResult<Array<DockerAgentImage>> {
    return ApiTask(ObtainImagesComputation(this, all, label)).perform().map { it.toTypedArray() }
  }

  /**
   * Loads every image (all=true, no label filter) and returns the first match, or null inside the
   * result when nothing matches.
   */
  override suspend fun findImageByIdOrTag(idPrefixOrTag: String): DockerResult<DockerAgentImage?> {
    val startsWithId: (DockerAgentImage) -> Boolean = { idStartsWith(it, idPrefixOrTag) }

    val filter: (DockerAgentImage) -> Boolean =
      if (idPrefixOrTag.startsWith("sha256:")) {
        startsWithId
      } else {
        val tag = DockerRepoTag.fromString(idPrefixOrTag);
        { img -> startsWithId(img) || tag.matchesOneOfRepoTags(img.image.repoTags) }
      }
    return obtainImages(null, true).map { images -> images.firstOrNull(filter) }
  }

  override suspend fun connect(config: DockerAgentConfig, cliFacade: DockerCliFacade, authProviderCreator: DockerAuthProvider.Creator) {
    // Stored before the task runs, so the connect computation and any context built during it can
    // already reach the facade.
    myCliFacade = cliFacade
    // getOrThrow makes a failed connection surface as an exception instead of a returned result.
    ApiTask(ConnectComputation(this, config, authProviderCreator)).perform().getOrThrow()
  }

  /**
   * Maps low-level connection failures to ApiTaskException with a localized message; it never
   * returns. Missing socket files, file system errors and native socket/connect failures get the
   * generic host message; an IOException caused by a native LastErrorException adds that cause's
   * text as details.
   */
  internal fun rethrowUserFriendlyIfPossible(ex: Exception, config: DockerAgentConfig): Nothing {
    val message = ex.message ?: ""
    if (ex is FileNotFoundException ||
        ex is FileSystemException ||
        message.contains("native socket() failed") ||
        message.contains("native connect() failed")) {
      myLogger.debug(ex.message, ex)
      throw userFriendlyConnectException(config)
    }
    else if (ex is IOException && ex.cause is LastErrorException) {
      myLogger.debug(ex.message, ex)
      val cause = ex.cause as LastErrorException
      throw userFriendlyConnectException(cause.message!!, config)
    }
    else if (ex is NoHttpResponseException && config is DockerAgentConfig.WithConnectionViaSocket) {
      throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker.without.host"))
    }
    else {
      throw ApiTaskException(ex)
    }
  }

  internal fun userFriendlyConnectException(config: DockerAgentConfig): ApiTaskException {
    return ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker",
                                                      DockerAgentConfig.getDockerHost(config)))
  }

  private fun userFriendlyConnectException(details: String, config: DockerAgentConfig): ApiTaskException {
    return ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker.details",
                                                      DockerAgentConfig.getDockerHost(config), details))
  }

  /**
   * Order matters: the flag drops first so isConnected turns false at once, the scope is
   * cancelled, the events stream is closed under the same monitor used by the listener methods,
   * and the client is closed last. An IOException from closing is swallowed; the client reference
   * itself stays set.
   */
  override fun disconnect() {
    myIsConnected = false
    scope.cancel()
    synchronized(this) {
      myEventsListener?.close()
      myEventsListener = null
    }
    try {
      myClient?.close()
    }
    catch (e: IOException) {
      // ignore
    }
  }

  /**
   * Delivers an event created inside the IDE, not by the daemon, to the current listeners;
   * listeners returns a copy, so callbacks that add or remove listeners do not disturb this loop.
   */
  @Synchronized
  fun processSyntheticEvent(event: DockerEvent) {
    myEventsListener?.listeners?.forEach {
      it.onDockerEvent(event)
    }
  }

  /**
   * The first listener starts one events stream for the agent; later listeners reuse it. Calling
   * this before connect fails in the dockerClient getter before any state changes.
   */
  @Synchronized
  override fun attachEventListener(listener: DockerEvent.Listener) {
    if (myEventsListener == null) {
      val created = AgentEventsListener()
      dockerClient.eventsCmd().exec(created)
      myEventsListener = created
    }
    myEventsListener?.addListener(listener)
  }

  @Synchronized
  override fun removeEventListener(listener: DockerEvent.Listener) {
    myEventsListener?.removeListener(listener)
  }

  /**
   * Resizes the TTY with rows passed first, then sends the window-change signal through the kill
   * command so the process inside the container notices the new size.
   */
  override fun resizeContainerTty(containerId: String, columns: Int, rows: Int) {
    dockerClient.resizeContainerCmd(containerId).withSize(rows, columns).use { it.exec() }
    dockerClient.killContainerCmd(containerId).withSignal(DockerAgentImpl.SIGNAL_WINDOW_CHANGED).use { it.exec() }
  }

  override suspend fun findNetwork(id: String): DockerResult<DockerAgentNetwork> {
    return ApiTask(FindNetworkComputation(this, id)).perform()
  }

  override suspend fun findContainer(id: String): DockerResult<DockerAgentContainer> {
    return ApiTask(FindContainerComputation(this, id)).perform()
  }

  /**
   * Returns a future instead of suspending; the work runs in the agent scope, so disconnect
   * cancels it.
   */
  override fun removeVolume(volumeName: String): CompletableFuture<Void> {
    return promiseApiTask(scope, RemoveVolumeComputation(this, volumeName))
  }

  override suspend fun pullImageWithProgressCallback(config: DockerAgentRepositoryConfig,
                                             callback: DockerAgentProgressCallback): OngoingProcess {
    // The pull itself blocks, so it runs on the IO dispatcher; failures are rethrown by getOrThrow
    // instead of being returned in a result.
    return ApiTask(object: ApiTask.Computation<PullImageResultCallbackImpl> {
      override suspend fun run(): PullImageResultCallbackImpl {
        return withContext(Dispatchers.IO) {
          pullImageOnIo(config,callback)
        }
      }
    }).perform().getOrThrow()
  }

  /**
   * Any exception while preparing or starting the pull completes the future exceptionally instead
   * of propagating; otherwise the callback decides when the future completes.
   */
  override fun asyncPullImage(repositoryConfig: DockerAgentRepositoryConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    val result = CompletableFuture<BlockingQueue<ByteArray>>()
    try {
      preparePullImageCmd(this, repositoryConfig).use {
        it.exec(PromisingSerializedItemsCallback<PullResponseItem>(result))
      }
    } catch (e: Exception) {
      result.completeExceptionally(e)
    }
    return result
  }

  override fun createImageBuilder(): DockerAgent.DockerImageBuilder {
    return DockerAgentImageBuilderImpl(dockerClient)
  }

  override fun createDeployment(
    config: DockerAgentDeploymentConfig,
    pathMapper: DockerAgentPathMapper
  ): DockerAgentDeployment {
    // The deployment gets a live view of the agent, so it sees whatever client and facade are
    // current when it uses them.
    return DockerAgentDeploymentImpl(DockerAgentContextImpl(), config, pathMapper)
  }

  /**
   * Wraps the config in layers: the base config for the connection and API version, then the
   * custom auth provider, then the fixed object mapper, and pairs the result with the config's own
   * HTTP client.
   */
  internal fun buildClient(connectionConfig: DockerAgentConfig,
                           remoteApiVersion: RemoteApiVersion?,
                           authProviderCreator: DockerAuthProvider.Creator): DockerClientExt {
    val clientConfig: DefaultDockerClientConfig = DockerClientExtImpl.buildClientConfig(connectionConfig, remoteApiVersion)
    val withCustomAuth = DockerClientConfigWithCustomAuth(authProviderCreator, clientConfig)
    val withFixedVolumes = DockerClientConfigWithFixedObjectMapper(withCustomAuth)
    val httpClient = connectionConfig.customHttpClient()
    return DockerClientExtImpl(withFixedVolumes, httpClient)
  }

  /**
   * Each property reads the agent's fields on every access and throws NullPointerException if they
   * are still unset.
   */
  inner class DockerAgentContextImpl : DockerAgentContext {
    override val agent: DockerAgent
      get() = this@DockerAgentImpl

    override val clientExt: DockerClientExt
      get() = myClient!!

    override val client: DockerClient
      get() = myClient!!.dockerClient

    override val cliFacade: DockerCliFacade
      get() = myCliFacade!!
  }

  /**
   * Bridges docker-java's event callback to DockerEvent listeners; it holds the stream handle
   * passed to onStart so that close can end the stream.
   */
  private class AgentEventsListener : ResultCallback<Event> {
    private var myCloseable: Closeable? = null

    /**
     * Copy-on-write so onNext can iterate on the callback thread while add and remove run under
     * the agent lock.
     */
    private val myListeners: MutableList<DockerEvent.Listener> = CopyOnWriteArrayList()

    val listeners
      get() = myListeners.toList()

    fun addListener(listener: DockerEvent.Listener) {
      myListeners.add(listener)
    }

    fun removeListener(listener: DockerEvent.Listener) {
      myListeners.remove(listener)
    }

    override fun onStart(closeable: Closeable) {
      myCloseable = closeable
    }

    /**
     * A new DockerEvent is built from the raw event once per listener.
     */
    override fun onNext(event: Event?) {
      if (event != null) {
        // onNext iterates a snapshot of the list without taking the agent lock. Events arrive on the
        // docker-java callback thread.
        myListeners.forEach { it.onDockerEvent(DockerEvent.createFrom(event)) }
      }
    }

    override fun onComplete() {}

    /**
     * Stream errors are only logged at debug level; listeners are not told and the stream is not
     * restarted.
     */
    override fun onError(throwable: Throwable) {
      val e = if (throwable is Exception) throwable else Exception(throwable)
      myLogger.debug(e.message, e)
    }

    /**
     * Clearing the listeners first means no further events reach them, even if closing the stream
     * fails.
     */
    override fun close() {
      myListeners.clear()
      closeNettyChannel()
    }

    /**
     * Close failures are logged, and the handle is nulled in every case, so a second call does
     * nothing.
     */
    fun closeNettyChannel() {
      val closeable = myCloseable
      if (closeable != null) {
        try {
          closeable.close()
        }
        catch (e: IOException) {
          myLogger.debug(e.message, e)
        }
      }
      myCloseable = null
    }
  }

  companion object {
    /**
     * Sent as the signal argument of the kill command in resizeContainerTty.
     */
    private const val SIGNAL_WINDOW_CHANGED = "28"

    private const val HTTPS_ERROR_MESSAGE = "https protocol is not supported"
    private const val HTTPS_ERROR_MESSAGE_HINT =
      "<br/>Please check if path to certificates folder is specified and correct.<br/>Please also note, you don't need to specify path to " +
      "certificates folder if use unsecured http connection on Linux."

    /**
     * Highest Docker remote API version, 1.44, that the code treats as supported by docker-java.
     */
    internal val MAX_DOCKER_JAVA_SUPPORTED: RemoteApiVersion = RemoteApiVersion.create(1, 44)

    internal val myLogger: Logger = LoggerFactory.getLogger(DockerAgentImpl::class.java)

    /**
     * Pulls the version number out of a daemon error, e.g. "... Minimum supported API version is
     * 1.24 ..." gives "1.24"; it returns null when the phrase is absent.
     */
    internal fun parseMinimumApiVersion(errorMessage: String): String? {
      val regex = Regex("Minimum supported API version is ([\\d.]+)")
      val result = regex.find(errorMessage)
      return result?.groupValues?.getOrNull(1)
    }

    /**
     * Both sides pass through trimShaPrefix, so a prefixed argument can match an unprefixed id and
     * the reverse; an image without an id never matches.
     */
    private fun idStartsWith(image: DockerAgentImage, idPrefixOrTag: String): Boolean {
      return image.imageId?.trimShaPrefix()?.startsWith(idPrefixOrTag.trimShaPrefix()) ?: false
    }
  }
}
