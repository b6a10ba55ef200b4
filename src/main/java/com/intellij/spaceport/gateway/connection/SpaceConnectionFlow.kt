/*
 * Runs one connection attempt to a dev environment, either launching a thin client or, on the
 * external path, opening the environment's open-in-IDE redirect link in the browser. Progress is
 * published as a single SpaceConnectionState in a StateFlow, moving from Authorising through
 * Activation and Connecting to Connected, or ending in a failed state. Each attempt runs under its
 * own nested lifetime, and a failure terminates that lifetime. Helper steps publish a specific
 * failure state and then rethrow as CancellationException, so the outer catch does not overwrite
 * it with the generic error. The client download runs in parallel with authorization and
 * activation and is awaited just before the client is launched.
 */
package com.intellij.spaceport.gateway.connection

import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.impl.rdWorkspaceService
import circlet.workspaces.Workspace
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.spaceport.gateway.SpaceGatewayRdConnectionUtils
import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.client.connectionInfo
import com.intellij.spaceport.gateway.client.devEnv
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.spaceport.gateway.utils.PolledStateFlow
import com.intellij.spaceport.gateway.web.flow.v2.ConnectionStage
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionData
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionState
import com.intellij.spaceport.gateway.web.flow.v2.connectingToSpace
import com.intellij.spaceport.gateway.web.flow.v2.textProgressSecondsPassed
import com.intellij.spaceport.gateway.onTermination
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.launchBackground
import com.intellij.spaceport.gateway.toHttpApi
import com.intellij.spaceport.gateway.isAlive
import com.intellij.ide.BrowserUtil
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import libraries.coroutines.extra.LifetimeSource
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.nested
import libraries.coroutines.extra.async
import org.jetbrains.annotations.Nls
import runtime.reactive.SequentialLifetimes

/**
 * space is a suspend supplier of the workspace, called in ensureAuthorized and again on the
 * external path to reach the workspace service.
 */
class SpaceConnectionFlow(
  parentLifetime: LifetimeSource,
  val connectionData: SpaceConnectionData,
  val space: suspend () -> Workspace,
) {
  val devEnvId = connectionData.workspaceId

  internal val devEnvLink: String = connectionData.workspaceLink

  /**
   * Each connect or connectExternal takes the next lifetime from here, and terminate clears it.
   */
  private val connectLifetime = SequentialLifetimes(parentLifetime)

  /**
   * Starts as Authorising and is written by every step below; outside readers use the read-only
   * connectionState.
   */
  internal val _connectionState = MutableStateFlow<SpaceConnectionState>(SpaceConnectionState.Authorising)

  val connectionState: StateFlow<SpaceConnectionState> = _connectionState.asStateFlow()


  /**
   * Instances get ids in steps of 100 and each connect adds one, so the first flow's first attempt
   * logs as "<devEnvId>-101" and the second flow's first attempt as "<devEnvId>-201".
   */
  private var connectionFlowId = idCounter.addAndGet(100)

  private fun getDebugId(): String {
    return "$devEnvId-$connectionFlowId"
  }

  init {
    // Logs with the state at the moment the parent lifetime ends, so a log shows where an
    // unfinished flow stopped.
    parentLifetime.onTermination {
      LOG.warn("CodeCanvas connection flow terminated ${getDebugId()}, state=${_connectionState.value}")
    }
  }

  fun connect(): LifetimeSource {
    // The returned lifetime is nested in the one taken from connectLifetime; callers can terminate
    // it, and the catch in the launched work terminates it on failure.
    val connectionLifetime = connectLifetime.next().nested()
    connectionFlowId++
    LOG.info("Starting connection flow ${getDebugId()}")
    connectionLifetime.onTermination {
      LOG.info("Connection lifetime terminated ${getDebugId()}")
    }
    connectToClient(connectionLifetime)
    return connectionLifetime
  }

  fun connectExternal(): LifetimeSource {
    val connectionLifetime = connectLifetime.next().nested()
    connectionFlowId++
    LOG.info("Starting connection flow ${getDebugId()}")
    connectionLifetime.onTermination {
      LOG.info("Connection lifetime terminated ${getDebugId()}")
    }
    connectExternalClient(connectionLifetime)
    return connectionLifetime
  }

  fun terminate() {
    connectLifetime.clear()
  }

  /**
   * The forwarder runs on the UI under the caller's lifetime lt, not under the connection
   * lifetime, so it can keep reporting stages across several connect calls.
   */
  fun stageUpdates(lt: Lifetime, listener: (ConnectionStage) -> Unit) {
    lt.launchOnUi {
      SpaceConnectionStageForwarder(listener, this@SpaceConnectionFlow)(this)
    }
  }

  private fun connectExternalClient(connectionLifetime: LifetimeSource){
    LOG.info("Connect to external ide")
    _connectionState.update {
      SpaceConnectionState.Authorising
    }
    val devEnvId = connectionData.workspaceId

    connectionLifetime.launchBackground(getDebugId()) {
      try {
        val api = ensureAuthorized(space)

        // This path never downloads a client, so the download part is fixed at fraction 1.0 with
        // empty texts and no error.
        val activationState = SpaceConnectionState.Activation(
          clientDownload = MutableStateFlow(SpaceConnectionState.Activation.ClientDownload("", "", 1.0, null)),
          activationProgress = MutableStateFlow(SpaceConnectionState.Activation.ActivationProgress(connectingToSpace())))
        activationState.activationProgress.update { it.copy(progress = SpaceportGatewayBundle.message("dev.env.open.in.ide.status.activating.dev.env")) }
        _connectionState.update {
          activationState
        }

        val devEnv = api.devEnv(connectionLifetime, devEnvId)
        ensureDevEnvActivated(api, devEnv, activationState)

        val ws = space()
        val service = ws.client.api.rdWorkspaceService()
        // The workspace service supplies the open-in-IDE links; only redirectUrl is used, and
        // nothing is opened when it is null.
        val openLinks = service.openInIdeLinks(connectionData.workspaceId)
        openLinks.redirectUrl?.let {
          BrowserUtil.browse(it)
        }
        // After the link is opened, only the status watcher keeps running on this lifetime.
        checkDevEnvStatus(connectionLifetime, devEnv)
      }
      catch (e: Throwable) {
        // Cancellations come from helper steps that have already published a specific failure
        // state, or from the lifetime ending, so only other errors get the generic message.
        if (e !is CancellationException) {
          _connectionState.update {
            SpaceConnectionState.ActivationFailed(
              SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected.error"), devEnvLink)
          }
        }
        LOG.info("Connection to external ide failed")
        // Runs for every failure, cancellation included, which also stops the status watcher and
        // any progress loop tied to this lifetime.
        connectionLifetime.terminate()
      }
    }
  }

  private fun connectToClient(connectionLifetime: LifetimeSource) {
    LOG.info("Connect")
    // The initial entry shows 0,0% below the bar and a fraction of 0.0; the download step and
    // clientDownloadProgress update it later.
    val clientDownload = MutableStateFlow(SpaceConnectionState.Activation.ClientDownload("", SpaceportGatewayBundle.message("rd.list.label.jetbrains.client.downloading", "0,0%"), 0.0, null))
    // Started before authorization so that the download overlaps authorization and activation; it
    // is awaited only after connection info is requested.
    val clientDownloadJob = ensureClientDownloaded(connectionLifetime, clientDownload)
    // Finished in the started callback of connectClient, so the statistics activity covers the
    // time up to the client launch.
    val clientLaunchProgress = SpaceGatewayCounterCollector.CLIENT_LAUNCH_ACTIVITY.started(null)
    _connectionState.update {
      SpaceConnectionState.Authorising
    }
    val devEnvId = connectionData.workspaceId
    connectionLifetime.launchBackground(getDebugId()) {
      try {
        val api = ensureAuthorized(space)

        // The same clientDownload flow is placed inside the activation state, so the download
        // progress is visible while the dev environment activates.
        val activationState = createActivationState(connectionLifetime, clientDownload)
        _connectionState.update {
          activationState
        }
        val devEnv = api.devEnv(connectionLifetime, devEnvId)
        ensureDevEnvActivated(api,devEnv, activationState)
        // Requested after activation succeeds and before the download wait, then handed to the
        // relay connection.
        val connectionInfo = api.connectionInfo(connectionLifetime, devEnvId)
        // Throws CancellationException if the download failed, which skips the generic error state
        // and leaves the download error inside the activation state.
        awaitForClientDownloadToBeFinished(clientDownloadJob, activationState)
        _connectionState.update {
          SpaceConnectionState.Connecting
        }
        // Returns once the connection has been created; later progress arrives through its
        // callbacks, while checkDevEnvStatus watches for the environment going away.
        connectClient(connectionLifetime, devEnv, api, connectionInfo, clientLaunchProgress)
        checkDevEnvStatus(connectionLifetime, devEnv)
      }
      catch (e: Throwable) {
        if (e !is CancellationException) {
          _connectionState.update {
            SpaceConnectionState.ActivationFailed(SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected.error"), devEnvLink)
          }
        }
        LOG.info("Connection failed")
        connectionLifetime.terminate()
      }
    }
  }

  private fun createActivationState(lt: LifetimeSource,
                                    clientDownload: MutableStateFlow<SpaceConnectionState.Activation.ClientDownload>): SpaceConnectionState.Activation {
    // The estimate from connectionData seeds the progress so that the elapsed-time text can be
    // computed against it.
    val activationState = SpaceConnectionState.Activation(clientDownload = clientDownload,
                                                          activationProgress = MutableStateFlow(SpaceConnectionState.Activation.ActivationProgress(
                                                            connectingToSpace(),
                                                            connectionData.estimateTimeToOpen
                                                          )))
    activationState.activationProgress.update { it.copy(progress = SpaceportGatewayBundle.message("dev.env.open.in.ide.status.activating.dev.env")) }
    // Starts the once-a-second elapsed-time updates right away, under the connection lifetime.
    launchActivationEstimationUpdates(lt, activationState)
    return activationState
  }

  private fun launchActivationEstimationUpdates(lt: Lifetime, state: SpaceConnectionState.Activation) {
    lt.launchBackground {
      // The loop reads the flow's current state each second and ends as soon as its stage is no
      // longer Connecting.
      while (connectionState.value.stage == ConnectionStage.Connecting) {
        state.activationProgress.update {
          state.textProgressSecondsPassed()
        }
        delay(1.seconds)
      }
    }
  }

  private suspend fun connectClient(lt: LifetimeSource,
                                    devEnv: PolledStateFlow<RdWorkspace>,
                                    api: SpaceGatewayApi,
                                    connectionInfo: PolledStateFlow<RdGatewayConnectionInfo?>,
                                    clientLaunchProgress: StructuredIdeActivity): Unit {
    LOG.info("Thin Client: start connection")
    try {
      // Declared before assignment so that the started callback can read connectionState from the
      // same object that createConnection returns.
      lateinit var connection: RelayStableConnection
      // Three callbacks follow: one publishes Connected, one terminates the lifetime and
      // downgrades Connected to Disconnected, and one maps errors to Failed.
      connection = RelayStableConnection.createConnection(lt, devEnv, connectionInfo, fun() {
        LOG.info("Thin Client: client started")
        clientLaunchProgress.finished()
        _connectionState.update {
          SpaceConnectionState.Connected(api, connection.connectionState)
        }
      },
                                                          fun() {
                                                            // Any state other than Connected is kept, so a
                                                            // failure already shown is not replaced by
                                                            // Disconnected.
                                                            lt.terminate()
                                                            _connectionState.update {
                                                              when (it) {
                                                                is SpaceConnectionState.Connected -> {
                                                                  SpaceConnectionState.Disconnected
                                                                }
                                                                else -> it
                                                              }
                                                            }
                                                          },
                                                          fun(e: Throwable) {
                                                            // ThinClientConnectionException always publishes the
                                                            // connection error; other errors publish only while
                                                            // lt is alive, so an error raised during shutdown
                                                            // leaves the state unchanged.
                                                            when (e) {
                                                              is RelayStableConnection.ThinClientConnectionException -> {
                                                                _connectionState.update {
                                                                  SpaceConnectionState.Failed(SpaceportGatewayBundle.message("rd.list.label.jetbrains.client.error.connection"), devEnvLink)
                                                                }
                                                              }
                                                              else -> {
                                                                if (lt.isAlive) {
                                                                  _connectionState.update {
                                                                    SpaceConnectionState.Failed(SpaceportGatewayBundle.message("rd.list.label.jetbrains.client.error"), devEnvLink)
                                                                  }
                                                                }
                                                              }
                                                            }

                                                            // Terminating after the update means the Failed
                                                            // state is already set when termination handlers,
                                                            // such as closeClient, run.
                                                            lt.terminate()
                                                          })
      // Ties closing the client to the connection lifetime, which the callbacks above, terminate
      // or the outer failure handler can end.
      lt.onTermination {
        connection.closeClient()
        LOG.info("Thin Client: closed")
      }

    }
    catch (e: Throwable) {
      // The failure is shown as ActivationFailed with the server's error_description when one can
      // be extracted, then rethrown as a cancellation to bypass the outer generic state.
      LOG.info("Thin Client: failed to connect", e)
      _connectionState.update {
        SpaceConnectionState.ActivationFailed(e.humanDescription(), devEnvLink)
      }
      throw CancellationException("ThinClient: failed to connect", e)
    }

  }

  private suspend fun awaitForClientDownloadToBeFinished(clientDownloadJob: Deferred<Result<Unit>>,
                                                         activationState: SpaceConnectionState.Activation) {
    LOG.info("Awaiting for client to be downloaded (if wasn't)")
    // Suspends until the download started by ensureClientDownloaded completes; errors come back
    // inside the Result and are not thrown.
    val clientDownloadResult = clientDownloadJob.await()
    LOG.info("Client is downloaded")
    if (clientDownloadResult.isFailure) {
      val e = clientDownloadResult.exceptionOrNull()
      // Only the error field of the download state changes; its texts and fraction stay as they
      // were.
      activationState.clientDownload.postProgressUpdate(error = e?.message)
      throw CancellationException("Client wasn't downloaded", e)
    }
    else if (!clientDownloadResult.isSuccess) {
      throw IllegalStateException("Client should have been downloaded")
    }
  }

  private suspend fun ensureDevEnvActivated(api: SpaceGatewayApi,
                                            devEnv: StateFlow<RdWorkspace>,
                                            activationState: SpaceConnectionState.Activation) {
    try {
      // Each status reported while waiting replaces the whole state with a copy of the original
      // activation state, so the shared progress flows stay the same objects.
      SpaceGatewayRdConnectionUtils.ensureDevEnvActivated(api, devEnv) { newStatus ->
        _connectionState.update {
          activationState.copy(workspaceStatus = newStatus)
        }
      }
    }
    catch (ex: SpaceGatewayRdConnectionUtils.UnexpectedDevEnvStateException) {
      // The unexpected dev-environment state is put into the message, for example a Deleted
      // environment yields the activation error with Deleted substituted in.
      _connectionState.update {
        SpaceConnectionState.ActivationFailed(SpaceportGatewayBundle.message("dev.env.open.in.ide.status.activation.error", ex.devEnv.state), devEnvLink)
      }
      // Rethrowing as a cancellation keeps this specific state from being replaced by the generic
      // one in the caller's catch.
      throw CancellationException(ex.message)
    }
    catch (e: Throwable) {
      _connectionState.update { SpaceConnectionState.ActivationFailed(e.humanDescription(), devEnvLink) }
      throw CancellationException("Unexpected error while awaiting for activation", e)
    }
  }

  private suspend fun ensureAuthorized(space: suspend () -> Workspace): SpaceGatewayApi {
    return try {
      LOG.info("Authorizing")
      // Authorization succeeds as soon as the workspace can be turned into an HTTP API object; any
      // exception on the way counts as an authorization failure.
      space().toHttpApi().also {
        LOG.info("Authorized")
      }
    } catch (e: Throwable) {
      LOG.info("Failed to authorise", e)
      LOG.info("Visual delay for 1s")
      // Waits one second after the failure before publishing AuthorisationFailed.
      delay(1000)
      _connectionState.update { it: SpaceConnectionState ->
        SpaceConnectionState.AuthorisationFailed(e.humanDescription(), devEnvLink)
      }
      // Wrapped as a cancellation so that connectToClient and connectExternalClient keep
      // AuthorisationFailed instead of the generic error.
      throw CancellationException("Failed to authorise: ${e.humanDescription()}", e)
    }
  }

  private fun checkDevEnvStatus(lt: LifetimeSource, devEnv: StateFlow<RdWorkspace>) {
    // Both lists are handed to the watcher, which runs on the UI under the connection lifetime lt.
    val expectedStatus = listOf(RdWorkspaceState.Active, RdWorkspaceState.Unhealthy)
    val disconnectedStatuses = listOf(RdWorkspaceState.Hibernating,
                                      RdWorkspaceState.Hibernated,
                                      RdWorkspaceState.Deleting,
                                      RdWorkspaceState.Deleted)

    lt.launchOnUi {
      SpaceConnectionDevEnvStatusWatcher(devEnv, this@SpaceConnectionFlow, lt, disconnectedStatuses, expectedStatus)(this)
    }
  }

  private fun ensureClientDownloaded(
    lt: Lifetime,
    clientDownload: MutableStateFlow<SpaceConnectionState.Activation.ClientDownload>,
  ): Deferred<Result<Unit>> {
    val activity = "Ensure Thin Client downloaded"
    LOG.info(activity)
    // The step runs on the IO dispatcher; its Result is what awaitForClientDownloadToBeFinished
    // checks.
    val deferred = lt.async(Dispatchers.IO) {
      SpaceConnectionClientDownloadStep(activity, this@SpaceConnectionFlow, clientDownload, lt)(this)
    }
    // start() makes sure the download begins now and not only when await is first called.
    deferred.start()
    return deferred
  }



  /**
   * Turns ProgressIndicator calls into updates of the download state: text goes above the bar,
   * text2 below it, and the fraction both places.
   */
  internal fun clientDownloadProgress(lt: Lifetime, clientDownloadFlow: MutableStateFlow<SpaceConnectionState.Activation.ClientDownload>): ProgressIndicator {
    val indicator = object : EmptyProgressIndicator() {
      // Kept locally so that getFraction returns the last value set; the flow alone does not
      // answer it.
      private var fraction: Double = 0.0

      override fun getFraction(): Double = fraction

      override fun setText(text: String?) {
        clientDownloadFlow.postProgressUpdate(text = text)
      }

      override fun setText2(text: String?) {
        clientDownloadFlow.postProgressUpdate(text2 = text)
      }

      override fun setFraction(fraction: Double) {
        this.fraction = fraction
        clientDownloadFlow.postProgressUpdate(fraction = this.fraction)
      }
    }
    // Cancels the indicator when the lifetime ends, so work that polls it can see the
    // cancellation.
    lt.onTermination {
      indicator.cancel()
    }
    return indicator
  }

  internal fun MutableStateFlow<SpaceConnectionState.Activation.ClientDownload>.postProgressUpdate(
    text: String? = null,
    text2: String? = null,
    fraction: Double? = null,
    error: String? = null,
  ) {
    // A call with every argument null would change nothing, so it returns before touching the
    // flow.
    if (text == null && text2 == null && fraction == null && error == null) {
      return
    }
    // The new value is built from this snapshot taken before update, not from the lambda's
    // argument, and the arguments are passed positionally in the order text, text2, fraction,
    // error.
    val cache = value
    update {
      // Only non-null arguments replace fields: postProgressUpdate(fraction = 0.5) on a value with
      // texts "a" and "b" yields "a", "b", 0.5 and the old error.
      cache.copy(text ?: cache.aboveProgress,
                 text2 ?: cache.belowProgress,
                 fraction ?: cache.fraction,
                 error ?: cache.error)
    }
  }

  private fun Throwable.humanDescription(): @Nls String {
    val unexpected = SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected.error")
    // With no message at all, the generic unexpected-error text is returned.
    val message = message ?: return unexpected
    // Everything from the first "{" to the end of the message is treated as a JSON body, so a
    // message such as HTTP 400: {"error_description":"Quota exceeded"} yields Quota exceeded.
    val index = message.indexOf("{")
    return if (index >= 0) {
      val apiJson = message.substring(index)
      try {
        val element = Json.parseToJsonElement(apiJson).jsonObject["error_description"]
        // A missing key, a JSON null or a non-primitive value all fall back to the generic text.
        element?.jsonPrimitive?.contentOrNull ?: unexpected

      }
      catch (ex: Exception) {
        // Covers text that is not valid JSON as well as valid JSON that is not an object, both of
        // which throw here.
        unexpected
      }
    }
    else {
      unexpected
    }
  }

  companion object {
    /**
     * Shared by all instances, so connection flows in the same process get ids 100, 200, 300 and
     * so on.
     */
    private val idCounter = AtomicInteger(0)

    internal val LOG = Logger.getInstance(SpaceConnectionFlow::class.java)
  }
}
