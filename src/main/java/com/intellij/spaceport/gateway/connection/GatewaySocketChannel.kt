package com.intellij.spaceport.gateway.connection

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.launch

import java.nio.channels.ClosedChannelException
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

import libraries.klogging.KLogging

internal class GatewaySocketChannel(
  val lifetime: LifetimeDefinition,
  val port: Int,
  val serverSocket: ServerSocketChannel
) {
  companion object : KLogging()

  /**
   * Sockets still buffered when the channel is cancelled are closed by onUndeliveredElement, so an
   * accepted connection that never reached a caller is not leaked.
   */
  private val connectionChannel = Channel<SocketChannel>(
    capacity = Channel.UNLIMITED,
    onUndeliveredElement = { socketChannel -> socketChannel.close() }
    ).apply {
      // Cancelling on termination wakes the broker's select and the watcher's send, letting both
      // coroutines exit.
      lifetime.onTermination { -> cancel() }
    }

  /**
   * A request dropped on cancellation is failed and its lifetime terminated, so a suspended accept
   * caller never waits forever once this object's lifetime ends.
   */
  private val acceptChannel = Channel<Pair<LifetimeDefinition, CompletableDeferred<Result<SocketChannel>>>>(
    capacity = Channel.UNLIMITED,
    onUndeliveredElement = { (lifetimeDefinition, deferred) ->
      deferred.complete(Result.failure(CancellationException("accept request was not delivered")))
      lifetimeDefinition.terminate()
    }
    ).apply {
      lifetime.onTermination { -> cancel() }
    }

  /**
   * Returns a connection from the currently accepted [SocketChannel] or awaits for the next one.
   * At any given time, there can be only one call to [accept]; further calls will
   * cancel the current execution of the function (throwing a [CancellationException]) and start
   * the waiting for another [SocketChannel].
   *
   * Clients of [accept] must provide a [LifetimeDefinition] that represents their lifetime, so that
   * if a new caller preempts and proceeds with its own [SocketChannel] wait, the current will
   * get terminated as well. This is important as it must be ensured that once there is a new caller,
   * all the previous callers gracefully terminate.
   *
   * The same [SocketChannel] will be returned only to one caller, as it gets removed from the queue
   * in the [connectionBroker] once matched with a new requester.
   */
  suspend fun accept(
    connectionLifetime: LifetimeDefinition
  ): SocketChannel {
    logger.info("accept - Requesting connection on port ${port}")

    // The connection broker in another coroutine will communicate back a value of the same type.
    val socketChannelDeferrable = CompletableDeferred<Result<SocketChannel>>()

    // The channel is unlimited, so send does not wait for the broker; the caller suspends only on
    // the deferred below.
    acceptChannel.send(connectionLifetime to socketChannelDeferrable)
    val result = socketChannelDeferrable.await()

    logger.info("accept - Connection request completed on port ${port} result=${result}")
    // A preempted or shut-down request completes with a CancellationException failure, which
    // getOrThrow rethrows to the caller.
    return result.getOrThrow()
  }

  // Watches incoming connections and sends them to the connectionChannel as they come.
  private suspend fun socketWatcher() {
    while (lifetime.isAlive) {
      val socket = try {
        logger.info("socketWatcher - Waiting for new connection on port ${port}")
        // This blocks a thread until a client connects, which is why the watcher runs on
        // Dispatchers.IO.
        val acceptedSocket = serverSocket.accept()
        logger.info("socketWatcher - New connection accepted on port ${port}")
        acceptedSocket
      } catch (ex: ClosedChannelException) {
        logger.info(
          "socketWatcher - Server socket on port $port closed with [${ex::class.simpleName}]: ${ex.message}, stopping accepting connections"
        )
        break
      } catch (ex: Throwable) {
        logger.warn(ex) { "socketWatcher - Exception while accepting connection on port ${port}" }
        // Other accept errors are retried after one second so a persistent failure does not spin
        // the thread.
        delay(1000)
        continue
      }

    connectionChannel.send(socket)
    }
  }

  // The part of the logic where accept calls and the new socket connections get matched.
  // Awaits on two channels: on the accept calls and new connections received from socketWatcher. It
  // keeps the lifetime of the current accept caller, its pending request and a connection received from
  // socketWatcher that has not been handed over yet.
  // - if an accept call arrives while a connection is pending, the connection is handed over to it
  // - otherwise, the request is saved until a connection arrives
  private suspend fun connectionBroker() {
    // These three references are read and written only inside this coroutine's select clauses, one
    // clause at a time.
    val currentRequesterLifetime = AtomicReference<LifetimeDefinition?>()
    val pendingConnectionRequest = AtomicReference<CompletableDeferred<Result<SocketChannel>>?>()
    val pendingConnection = AtomicReference<SocketChannel?>()

    try {
      while (lifetime.isAlive) {
        // Exactly one clause runs per iteration, so a request and a connection are never handled
        // at the same time.
        select {
          acceptChannel.onReceive { (requesterLifetime, communicationChannel) ->
            logger.info("connectionBroker - Received a new connection request on port ${port}, terminating the current requester")
            // Complete the request, so that the previous caller will know it is completing because a new one arrived
            pendingConnectionRequest.get()?.complete(Result.failure(
              CancellationException("new connection request was received")
            ))

            // We should terminate the current caller if they arrive before the new one, so that
            // they return from accept.
            currentRequesterLifetime.get()?.terminate()

            // Save values from the new call
            currentRequesterLifetime.set(requesterLifetime)
            // A connection that arrived before any caller is handed to the newest caller only,
            // then cleared so no one else receives it.
            if (pendingConnection.get() != null) {
              logger.info("connectionBroker - A pending connection exists on port ${port} - handing it over")
              communicationChannel.complete(Result.success(pendingConnection.get()!!))
              pendingConnection.set(null)
            } else {
              logger.info("connectionBroker - No pending connection - saving the request and waiting for a connection on port ${port}")
              pendingConnectionRequest.set(communicationChannel)
            }
          }

          connectionChannel.onReceive(
            GatewaySocketIncomingConnectionHandler(
              pendingConnectionRequest, this@GatewaySocketChannel, currentRequesterLifetime, pendingConnection
            )
          )
        }
      }
    } finally {
      // Whatever is still held when the broker stops is released: the unclaimed socket is closed
      // and the waiting caller is failed and terminated.
      logger.info("connectionBroker - Completed on port ${port}, terminating pending requests and connections")
      pendingConnection.get()?.close()
      pendingConnectionRequest.get()?.complete(Result.failure(
        CancellationException("connection broker completed")
      ))
      currentRequesterLifetime.get()?.terminate()
    }
  }

  /**
   * Either coroutine ending, normally or with an error, terminates the whole lifetime, which stops
   * the other one and cancels both channels.
   */
  init {
    lifetime.launch(Dispatchers.IO) { socketWatcher() }.invokeOnCompletion {
      // Cancellation is the normal way these coroutines stop, so only other failures are logged.
      if (it != null && it !is CancellationException && logger.isInfoEnabled) {
        logger.info(it) { "socketWatcher - Exception while watching the socket on port ${port}" }
      }
      lifetime.terminate()
    }
    lifetime.launch(context = Dispatchers.IO, block = { connectionBroker() }).invokeOnCompletion {
      if (it != null && it !is CancellationException && logger.isInfoEnabled) {
        logger.info(it) { "connectionBroker - Unhandled exception on port ${port}" }
      }
      lifetime.terminate()
    }
  }
}
