/*
 * Bridges a locally started thin client and a remote relay and keeps that bridge alive across
 * reconnects. createConnection occupies a gateway port, waits for connection info, starts the thin
 * client with a join link built from that port, and calls establishConnection. establishConnection
 * runs connect repeatedly, each time on a fresh child lifetime: wait for an active dev env, wait
 * for the thin client to reach the gateway socket, open the relay, then start three pumps (client
 * to relay, relay to client, sidecar messages) plus latency reporting. Progress is published
 * through connectionState, and currentOriginalLink records which original link the join link was
 * last built from.
 */
package com.intellij.spaceport.gateway.connection

import circlet.rd.api.RdWorkspaceState
import circlet.rd.gateway.sidecar.api.SidecarToGwMessage.Pong
import circlet.rd.gateway.sidecar.api.SidecarToGwMessage.SidecarCapabilities
import circlet.rd.gateway.sidecar.api.SidecarToGwMessage.Unknown
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteDev.util.onTerminationOrNow
import com.intellij.spaceport.gateway.launchBackground
import com.intellij.spaceport.gateway.rdLifetimeSource
import com.intellij.spaceport.gateway.spaceLifetime
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.data.status
import com.intellij.spaceport.gateway.utils.PolledStateFlow
import com.intellij.spaceport.gateway.utils.firstNotNull
import com.intellij.util.fragmentParameters
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import libraries.coroutines.extra.LifetimeSource
import java.net.URI
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * The constructor only logs on lifetime termination and connects nothing. createConnection builds
 * the instance and then calls establishConnection. onError is called once each time the thin
 * client fails to reach the gateway socket in time.
 */
class RelayStableConnection internal constructor(
  private val lifetime: Lifetime,
  private val devEnv: PolledStateFlow<RdWorkspace>,
  private val connectionInfo: PolledStateFlow<RdGatewayConnectionInfo?>,
  private val openedClient: ThinClientHandle,
  private val gatewaySocket: GatewaySocketChannel,
  initialOriginalLink: String,
  private var onError: (Throwable) -> Unit,
) {
  /**
   * Compared against each new connection info's originalLink in updateJoinLinkIfChanged. After a
   * restart, awaitConnectionInfo compares its "fp" fragment parameter with the new one.
   */
  private val currentOriginalLink: AtomicReference<String> = AtomicReference(initialOriginalLink)

  /**
   * Within one attempt the client side moves AWAIT_DEV_ENV, then DISCONNECTED once the dev env is
   * active, then CONNECTING while waiting on the socket, then CONNECTED.
   */
  enum class ClientConnectionStatus {
    AWAIT_DEV_ENV, DISCONNECTED, CONNECTING, CONNECTED,
  }

  /**
   * Within one attempt the relay side moves AWAIT_DEV_ENV, then AWAIT_CONNECT_INFO, then
   * CONNECTING and CONNECTED in connectToRelay. It stays CONNECTED until the next attempt resets
   * it.
   */
  enum class GwRelayConnectionStatus {
    AWAIT_DEV_ENV, AWAIT_CONNECT_INFO, CONNECTING, CONNECTED,
  }

  data class RelayConnectionStatus(val clientStatus: ClientConnectionStatus,
                                   val gwRelayStatus: GwRelayConnectionStatus)

  /**
   * Each connect attempt, and each awaitConnectionInfo call, resets the status to this same pair.
   */
  private val _connectionStatus = MutableStateFlow(
    RelayConnectionStatus(
      ClientConnectionStatus.AWAIT_DEV_ENV,
      GwRelayConnectionStatus.AWAIT_DEV_ENV,
    )
  )

  val connectionState: StateFlow<RelayConnectionStatus> = _connectionStatus.asStateFlow()

  init {
    lifetime.onTerminationOrNow {
      LOG.info("Stable connection lifetime is terminated")
    }
  }

  /**
   * Calling next() on SequentialLifetimes terminates the previous attempt's lifetime, so that
   * attempt's pumps and latency watchers end before a new attempt starts. The loop also exits when
   * the outer lifetime dies: termination of the child lifetime completes connect with true, and
   * the isAlive check then fails.
   */
  private fun establishConnection() {
    lifetime.spaceLifetime().launchBackground {
      val connectionLifetimes = SequentialLifetimes(lifetime)
      LOG.info("Connecting...")
      var reconnect = false
      while (lifetime.isAlive) {
        val connectionLifetime = connectionLifetimes.next()
        // Stop completely when the connection must not be retried.
        if (!connect(connectionLifetime, reconnect)) break
        LOG.info("Reconnecting...")
        reconnect = true
      }
      // Reached while still alive only after connect returned false; terminating the current
      // attempt stops any of its coroutines that are still running.
      if (lifetime.isAlive) connectionLifetimes.terminateCurrent()
      LOG.info("Disconnected")
    }
  }

  /**
  The ``connect`` method manages the connection process and returns ``true`` if a reconnection should be attempted or ``false``
  if the connection process should be completely stopped. ``True`` is returned either if the connection can be retried, or
  when connection attempt is interrupted because the lifetime is no longer alive.
   */
  private suspend fun connect(
    connectionLifetime: LifetimeDefinition,
    reconnect: Boolean,
  ): Boolean {
    // Several paths complete this deferred: lifetime termination (true), thin client timeout
    // (false), changed connection info (true) and any exception (true). Only the first completion
    // counts, because later complete calls leave the value unchanged.
    val connectionCompleted = CompletableDeferred<Boolean>()
    connectionLifetime.onTerminationOrNow {
      LOG.info("Connection lifetime terminated")
      connectionCompleted.complete(true)
    }

    // Everything in an attempt runs on connectionLifetime, so terminating it in the next loop
    // iteration ends this attempt's work.
    connectionLifetime.spaceLifetime().launchBackground {
      try {
        _connectionStatus.update {
          RelayConnectionStatus(
            ClientConnectionStatus.AWAIT_DEV_ENV,
            GwRelayConnectionStatus.AWAIT_DEV_ENV,
          )
        }
        // On a retry, reconnect is true, which makes awaitConnectionInfo pause one second and
        // force-poll before checking.
        val currentConnectionInfo = awaitConnectionInfo(reconnect)
        val thinClient = awaitThinClientConnectionToGW(connectionLifetime, currentConnectionInfo)
        // A timed-out thin client is the only case that returns false, so it stops retrying
        // altogether.
        if (thinClient == null) {
          onError(ThinClientConnectionException("Can't establish connection with Thin Client"))
          connectionCompleted.complete(false)
          return@launchBackground
        }
        // A relay failure, or the 2-second timeout in connectToRelay, throws into the catch below,
        // which asks for a retry.
        val relay = connectToRelay(connectionLifetime, currentConnectionInfo)
        // Completed by handleSidecarMessages when the sidecar reports its capabilities. Both
        // latency coroutines stay suspended on it until then.
        val sidecarCapabilities = CompletableDeferred<SidecarCapabilities>()
        val latencyTracker = NetworkLatencyTracker(relay)

        connectionLifetime.spaceLifetime().launchBackground {
          moveDataFromClientToRelay(thinClient, relay)
        }
        connectionLifetime.spaceLifetime().launchBackground {
          moveDataFromRelayToClient(relay, thinClient)
        }
        connectionLifetime.spaceLifetime().launchBackground {
          handleSidecarMessages(relay, sidecarCapabilities, latencyTracker)
        }

        trackNetworkLatency(connectionLifetime, sidecarCapabilities, latencyTracker)
        // Collection keeps this coroutine in place for the rest of the attempt. Completing the
        // deferred does not stop the collection; the attempt ends only when the next loop
        // iteration terminates connectionLifetime.
        connectionInfo
          .collect { updatedConnection ->
            if (updatedConnection == null) {
              LOG.info("Updated connection is null")
              return@collect
            }
            // Values are compared with ==, so only a value that differs from the one this attempt
            // started with triggers a reconnect.
            if (updatedConnection == currentConnectionInfo) {
              LOG.debug("Connection info not changed since last update. connectionInfo = $updatedConnection")
              return@collect
            }
            LOG.info("Connection info changed since last update. oldValue = $currentConnectionInfo, newValue = $updatedConnection")
            // Return true for attempting a reconnection with new connection info.
            connectionCompleted.complete(true)
          }
      }
      catch (t: Throwable) {
        // Once the lifetime has ended, failures come from the teardown itself, so they are logged
        // only at debug level.
        if (connectionLifetime.isAlive) {
          LOG.info("Connection failed with error", t)
        }
        else {
          LOG.debug("Connection failed with error", t)
        }
        // Try reconnecting, when connection fails.
        connectionCompleted.complete(true)
      }
    }
    return connectionCompleted.await()
  }

  /**
   * Handed to onError when the thin client does not reach the gateway socket within the configured
   * timeout.
   */
  class ThinClientConnectionException(message: String, cause: Throwable? = null) : Exception(message, cause)

  /**
   * Both coroutines wait for the sidecar's capabilities and do nothing further if it cannot report
   * network latency.
   */
  private fun trackNetworkLatency(connectionLifetime: LifetimeDefinition,
                                  sidecarCapabilities: CompletableDeferred<SidecarCapabilities>,
                                  latencyTracker: NetworkLatencyTracker) {
    connectionLifetime.spaceLifetime().launchBackground {
      latencyReporter(sidecarCapabilities, latencyTracker)
    }
    connectionLifetime.spaceLifetime().launchBackground {
      latencyWatcher(sidecarCapabilities, latencyTracker, connectionLifetime)
    }
  }

  /**
   * Calls spin on the tracker only when the sidecar reports that it can report network latency.
   */
  private suspend fun latencyReporter(
    sidecarCapabilities: CompletableDeferred<SidecarCapabilities>,
    networkLatencyTracker: NetworkLatencyTracker
  ) {
    val capabilities = sidecarCapabilities.await()
    if (!capabilities.canReportNetworkLatency) return

    networkLatencyTracker.spin()
  }

  /**
   * Pushes the current latency once, converted with toInt, so the thin client has a value right
   * away. After that, every change observed through advise is forwarded until connectionLifetime
   * ends.
   */
  private suspend fun latencyWatcher(
    sidecarCapabilities: CompletableDeferred<SidecarCapabilities>,
    networkLatencyTracker: NetworkLatencyTracker,
    connectionLifetime: LifetimeDefinition
  ) {
    val capabilities = sidecarCapabilities.await()
    if (!capabilities.canReportNetworkLatency) return

    LOG.info("Gateway -> Thin Client: Start reporting network latency")

    openedClient.reportNetworkLatency(networkLatencyTracker.latency.value.toInt())
    networkLatencyTracker.latency.advise(connectionLifetime) { latencyMs ->
      openedClient.reportNetworkLatency(latencyMs)
    }

    connectionLifetime.onTerminationOrNow {
      LOG.info("Gateway -> Thin Client: Stop reporting network latency")
    }
  }

  /**
   * The receiver is not used. The wait goes through gatewaySocket and ends when a connection
   * arrives or connectionLifetime stops it.
   */
  private suspend fun ThinClientHandle.awaitThinClient(connectionLifetime: LifetimeDefinition): ThinClientConnection? =
    ThinClientConnection.awaitConnection(connectionLifetime, gatewaySocket)

  private suspend fun openRelayConnection(connectionLifetime: LifetimeDefinition, relayConnectUri: URI,
                                          connectionInfo: RdGatewayConnectionInfo): GatewayRelayConnection {
    // The relay auth data is sent as the Authorization header.
    return GatewayRelayConnection.connectToRelay(connectionLifetime, relayConnectUri, mapOf("Authorization" to connectionInfo.relayAuthData))
  }

  /**
   * The buffer arrives after being filled. Flip sets limit to position and position to zero, so
   * write sends exactly the filled bytes: 100 bytes read gives position 0 and limit 100.
   */
  private suspend fun GatewayRelayConnection.writeDataToRelay(clientData: ByteBuffer) {
    clientData.flip()
    write(clientData)
  }

  /**
   * Skipped when no client is present or a restart is pending, so a client waiting to restart is
   * not closed from here.
   */
  fun closeClient() {
    LOG.debug("closeClient")
    if (openedClient.clientPresent && !openedClient.restartNeeded) {
      openedClient.close()
    }
  }

  /**
   * The join link is refreshed before waiting, so the client already has the link for the current
   * connection info. The timeout comes from the registry and falls back to 20 seconds if the
   * lookup throws. A null result makes connect report an error and stop.
   */
  private suspend fun awaitThinClientConnectionToGW(connectionLifetime: LifetimeDefinition, connectionInfo: RdGatewayConnectionInfo): ThinClientConnection? {
    _connectionStatus.update { it.copy(clientStatus = ClientConnectionStatus.CONNECTING) }
    updateJoinLinkIfChanged(connectionInfo)
    val timeout = try {
      Registry.intValue("gateway.codecanvas.client.connection.timeoutSeconds")
    } catch (t: Throwable) {
      20
    }.toDuration(DurationUnit.SECONDS)
    LOG.info("Thin Client connection to Gateway awaiting with timeout $timeout")
    val start = System.currentTimeMillis()
    val thinClient = withTimeoutOrNull(timeout) {
      openedClient.awaitThinClient(connectionLifetime)
    }
    if (thinClient == null) {
      LOG.warn("Thin Client connection to Gateway failed to be established in $timeout")
      return null
    }
    val elapsed = System.currentTimeMillis() - start
    // A connection that succeeds is still logged as a warning when it took longer than 10 seconds.
    if (elapsed > 10_000) {
      LOG.warn("Thin Client connection to Gateway awaited more than 10s")
    }
    LOG.info("Thin Client connected to Gateway in ${elapsed}ms")
    _connectionStatus.update { it.copy(clientStatus = ClientConnectionStatus.CONNECTED) }
    return thinClient
  }

  /**
   * compareAndSet makes only the caller that actually replaces the stored link push a new join
   * link. If another update slipped in between get and compareAndSet, this one does nothing.
   */
  private fun updateJoinLinkIfChanged(connectionInfo: RdGatewayConnectionInfo) {
    val currentLink = currentOriginalLink.get()
    if (currentLink != connectionInfo.originalLink) {
      if (currentOriginalLink.compareAndSet(currentLink, connectionInfo.originalLink)) {
        LOG.info("Updating Thin Client join link")
        val uri: URI = connectionInfo.thinClientJoinLink(gatewaySocket.port)
        openedClient.updateJoinLink(uri, false)
      }
    }
    else {
      LOG.info("Join link is not changed")
    }
  }

  private suspend fun connectToRelay(connectionLifetime: LifetimeDefinition, connectionInfo: RdGatewayConnectionInfo): GatewayRelayConnection {
    // 16 secure random bytes, URL-safe Base64 without padding, give a 22-character id. It becomes
    // the last path segment of the relay URI, fresh for every attempt.
    fun generateUserId(): String {
      val secRandom = SecureRandom()
      val base64Encoder = Base64.getUrlEncoder().withoutPadding()
      val randomBytes = ByteArray(16)
      secRandom.nextBytes(randomBytes)
      return base64Encoder.encodeToString(randomBytes)
    }

    _connectionStatus.update { it.copy(gwRelayStatus = GwRelayConnectionStatus.CONNECTING) }
    val clientId = generateUserId()
    val relayConnectUri = URI(connectionInfo.relayLink + "/" + clientId)
    LOG.info("Connect to relay $relayConnectUri")
    // withTimeout throws after 2 seconds rather than returning null. The exception reaches
    // connect's catch, which asks for a reconnect.
    val timeout = 2.toDuration(DurationUnit.SECONDS)
    val relay = withTimeout(timeout) {
      openRelayConnection(connectionLifetime, relayConnectUri, connectionInfo)
    }
    LOG.info("Connected to relay")
    _connectionStatus.update { it.copy(gwRelayStatus = GwRelayConnectionStatus.CONNECTED) }
    return relay
  }

  /**
   * Returns once readDataFromClientLoop returns. The counter logs the first packet read and
   * written, then logs again at every multiple of 1000.
   */
  private suspend fun moveDataFromClientToRelay(
    thinClient: ThinClientConnection,
    relay: GatewayRelayConnection
  ) {
    LOG.info("Thin Client -> Relay: start moving data")
    val counter = AtomicInteger()
    thinClient.readDataFromClientLoop { data ->
      val n = counter.incrementAndGet()
      if (n == 1) LOG.info("Thin Client -> Relay: read first packet")
      relay.writeDataToRelay(data)
      if (n == 1) LOG.info("Thin Client -> Relay: wrote first packet")
      if (n % 1000 == 0) LOG.info("Thin Client -> Relay: 1000 packets sent")
    }
    LOG.info("Thin Client -> Relay: end moving data")
  }

  /**
   * The loop ends only when relayOutputChannel is closed, and the same first-packet and every-1000
   * logging applies.
   */
  private suspend fun moveDataFromRelayToClient(
    relay: GatewayRelayConnection,
    thinClient: ThinClientConnection,
  ) {
    LOG.info("Relay -> Thin Client: start moving data")
    val counter = AtomicInteger()
    // blocks while the respective connection is open
    for (data in relay.relayOutputChannel) {
      val n = counter.incrementAndGet()
      if (n == 1) LOG.info("Relay -> Thin Client: read first packet")
      thinClient.writeDataFromClient(data)
      if (n == 1) LOG.info("Relay -> Thin Client: wrote first packet")
      if (n % 1000 == 0) LOG.info("Relay -> Thin Client: 1000 packets sent")
    }
    LOG.info("Relay -> Thin Client: end moving data")
  }

  /**
   * A second SidecarCapabilities message does not replace the first, because the deferred is
   * already complete. The loop ends when sidecarMessages is closed.
   */
  private suspend fun handleSidecarMessages(relay: GatewayRelayConnection, sidecarCapabilities: CompletableDeferred<SidecarCapabilities>, tracker: NetworkLatencyTracker) {
    LOG.info("Relay -> Gateway: start handling sidecar messages")
    for (msg in relay.sidecarMessages) {
      when (msg) {
        is Pong -> tracker.handlePong(msg.timestamp)
        is SidecarCapabilities -> sidecarCapabilities.complete(msg)
        is Unknown -> LOG.warn("Unknown message type ${msg.type}")
      }
    }
    LOG.info("Relay -> Gateway: end handling sidecar messages")
  }

  /**
   * Returns null when the link has no "fp" fragment parameter.
   */
  private fun getOriginalLinkFingerprint(originalLink: String): String? {
    val uri = URI(originalLink)
    return uri.fragmentParameters["fp"]
  }

  /**
   * Suspends until the dev env is Active, then returns the first non-null connection info. Inside
   * the combine lambda, devEnv and connectionInfo are the emitted values, shadowing the fields;
   * connectionInfo there may be null.
   */
  private suspend fun awaitConnectionInfo(isReconnect: Boolean): RdGatewayConnectionInfo {
    LOG.info("Ensure dev env connection info is ready")
    _connectionStatus.update {
      RelayConnectionStatus(
        ClientConnectionStatus.AWAIT_DEV_ENV,
        GwRelayConnectionStatus.AWAIT_DEV_ENV,
      )
    }

    if (isReconnect) {
      delay(1_000L) // Wait a little before a force update.
      connectionInfo.forceUpdate() // Make sure we check updated value of connection info.
    }

    // Read once per call, so a restart flag that changes while waiting does not alter this wait.
    val isRestart = openedClient.restartNeeded
    // Limits notifyReconnect to one call per awaitConnectionInfo, however many inactive states are
    // observed.
    var genericCheck = true
    combine(
      devEnv,
      connectionInfo,
    ) { workspace, info -> workspace to info }.first { (devEnv, connectionInfo) ->
      LOG.info("Dev env (${devEnv.state}) join link: ${connectionInfo?.thinClientJoinLink(gatewaySocket.port)}")
      if (devEnv.status == RdWorkspaceState.Active) {
        // After a restart, the wait continues until the fingerprint changes. For example, a stored
        // fp of a with a new link that has no fp falls back to a; a equals a, so it keeps waiting
        // until fp b arrives.
        if (isRestart) {
          val oldFingerprint = getOriginalLinkFingerprint(currentOriginalLink.get())
          val newFingerprint = connectionInfo?.originalLink?.let { getOriginalLinkFingerprint(it) } ?: oldFingerprint
          LOG.debug("Waiting for new fp after restart")
          oldFingerprint != newFingerprint
        }
        else {
          true
        }
      }
      else {
        if (genericCheck) {
          genericCheck = false
          LOG.info("Putting Thin Client to reconnect mode")
          openedClient.notifyReconnect()
        }
        false
      }
    }
    LOG.info("Dev env is active")
    _connectionStatus.update {
      RelayConnectionStatus(
        ClientConnectionStatus.DISCONNECTED,
        GwRelayConnectionStatus.AWAIT_CONNECT_INFO,
      )
    }
    // Reads connectionInfo again rather than reusing the value from combine, and suspends until it
    // is non-null.
    return connectionInfo.firstNotNull()
  }

  companion object {
    private val LOG = logger<RelayStableConnection>()

    /**
     * Suspends until connection info is first available, starts the thin client and the reconnect
     * loop, then returns without waiting for any connection.
     */
    suspend fun createConnection(
      lt: LifetimeSource,
      devEnv: PolledStateFlow<RdWorkspace>,
      connectionInfo: PolledStateFlow<RdGatewayConnectionInfo?>,
      onClientStarted: () -> Unit,
      onClientClose: () -> Unit,
      onError: (Throwable) -> Unit,
    ): RelayStableConnection {
      val lifetime = lt.rdLifetimeSource()

      // open port
      LOG.info("Gateway: Open port")
      // The port must be known first, because the thin client join link is built from it.
      val gatewaySocket = GatewaySocketOpener.occupyPort(lifetime)
      LOG.info("Gateway: Opened port ${gatewaySocket.port}")

      // open client
      LOG.info("Await for dev env connection info")
      val connectionInfoVal = connectionInfo.firstNotNull()
      val initialJoinLink = connectionInfoVal.thinClientJoinLink(gatewaySocket.port)
      LOG.info("Start Thin Client with join link $initialJoinLink")

      val beforeRunHooksEnabled = Registry.`is`("gateway.codecanvas.client.before.run.hooks.enabled")

      if (!beforeRunHooksEnabled) {
        LOG.info("Before run hooks disabled due to the 'gateway.codecanvas.client.before.run.hooks.enabled' registry flag")
      }

      val thinClient = LinkedClientManager.getInstance().startNewClient(
        lifetime,
        initialJoinLink,
        null,
        onClientStarted,
        beforeRunHooksEnabled,
      )

      // Both clientClosed and thin client lifetime termination can fire. The flag makes
      // onClientClose run only once across both.
      val closeHandled = AtomicBoolean(false)
      val onClientCloseHandler = {
        if (closeHandled.compareAndSet(false, true)) {
          LOG.info("Thin Client: handle close")
          onClientClose()
        }
      }
      thinClient.clientClosed.advise(lifetime) {
        LOG.info("Thin Client: closed")
        onClientCloseHandler()
      }
      thinClient.lifetime.onTerminationOrNow {
        LOG.info("Thin Client: lifetime terminated")
        onClientCloseHandler()
      }

      LOG.info("Connect Thin Client to relay")
      // The trailing lambda becomes onError: it logs the error, forwards it, and closes the thin
      // client.
      val connection = RelayStableConnection(
        lifetime,
        devEnv,
        connectionInfo,
        thinClient,
        gatewaySocket,
        connectionInfoVal.originalLink,
      ) {
        LOG.error("Thin Client error", it)
        onError(it)
        thinClient.close()
      }
      // Starts the loop in the background, so createConnection returns while connecting is still
      // in progress.
      connection.establishConnection()
      return connection
    }
  }
}
