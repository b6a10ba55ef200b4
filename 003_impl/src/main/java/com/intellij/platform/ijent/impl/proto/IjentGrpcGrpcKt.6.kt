package com.intellij.platform.ijent.impl.proto

import io.grpc.kotlin.StubFor
import kotlinx.coroutines.flow.Flow

/**
 * This holder only groups the stub class and keeps no state of its own.
 */
object IjentGrpcGrpcKt {
  /**
   * Links this coroutine stub to the blocking and async stubs in IjentGrpcGrpc, which own the
   * method descriptors used by every call below.
   */
  @StubFor(IjentGrpcGrpc::class)
  class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: io.grpc.Channel,
    callOptions: io.grpc.CallOptions = io.grpc.CallOptions.DEFAULT
  ) : io.grpc.kotlin.AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    /**
     * AbstractCoroutineStub calls this whenever a derived stub is needed, for example after
     * withDeadline or withOption, so it must return the same stub type over the given channel and
     * options. Returning another type would break the fluent copies the base class hands back.
     */
    override fun build(channel: io.grpc.Channel, callOptions: io.grpc.CallOptions): IjentGrpcCoroutineStub =
      IjentGrpcCoroutineStub(channel, callOptions)

    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun resizePty(request: ResizePtyRequest, headers: io.grpc.Metadata = io.grpc.Metadata()): ResizePtyResponse {
      // Each call reads channel and callOptions from this stub instance, so deadlines and options
      // must be set on the stub before calling. A fresh empty Metadata is created per call unless
      // headers are passed.
      return io.grpc.kotlin.ClientCalls.unaryRpc(
        channel,
        IjentGrpcGrpc.getResizePtyMethod(),
        request,
        callOptions,
        headers
      )
    }
    /**
     * Executes this RPC and returns a [Flow] of response messages.  The
     * [Flow] completes normally if the server's response completes
     * with [`Status.OK`][io.grpc.Status], and throws an exception if the RPC completes
     * with any other status.  If this
     * [Flow]'s [Flow.collect]) method is cancelled, the RPC is
     * also cancelled with the corresponding exception as a cause.
     *
     * @param requests A [Flow] of request messages to send to the server.  Callers *should not*
     *     attempt to [collect][Flow.collect] more than once from
     *     the [Flow] Channel.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    fun startProcess(requests: Flow<MessageToProcess>, headers: io.grpc.Metadata = io.grpc.Metadata()): Flow<MessageFromProcess> {
      // Nothing is sent until the returned flow is collected. Requests and responses travel
      // independently, so responses may arrive before the requests flow has completed.
      return io.grpc.kotlin.ClientCalls.bidiStreamingRpc(
        channel,
        IjentGrpcGrpc.getStartProcessMethod(),
        requests,
        callOptions,
        headers
      )
    }
    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits
     * responses from the server as they arrive.  The flow completes normally if
     * the server's response completes with [`Status.OK`][io.grpc.Status], and
     * throws an exception if the RPC completes with any other status.  If the
     * consumer of the [Flow] cancels collection, the RPC is also
     * cancelled with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    fun attachProcessStdout(request: Pid, headers: io.grpc.Metadata = io.grpc.Metadata()): Flow<MessageFromProcessStream> {
      // A single Pid is sent, and replies keep arriving until the server ends the stream. Stopping
      // collection early cancels the call instead of draining the remaining messages.
      return io.grpc.kotlin.ClientCalls.serverStreamingRpc(
        channel,
        IjentGrpcGrpc.getAttachProcessStdoutMethod(),
        request,
        callOptions,
        headers
      )
    }
    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits
     * responses from the server as they arrive.  The flow completes normally if
     * the server's response completes with [`Status.OK`][io.grpc.Status], and
     * throws an exception if the RPC completes with any other status.  If the
     * consumer of the [Flow] cancels collection, the RPC is also
     * cancelled with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    fun attachProcessStderr(request: Pid, headers: io.grpc.Metadata = io.grpc.Metadata()): Flow<MessageFromProcessStream> {
      // Behaves like attachProcessStdout but uses a different method descriptor, so each output
      // stream is a separate call with its own lifetime and cancellation.
      return io.grpc.kotlin.ClientCalls.serverStreamingRpc(
        channel,
        IjentGrpcGrpc.getAttachProcessStderrMethod(),
        request,
        callOptions,
        headers
      )
    }
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun terminateProcess(request: Pid, headers: io.grpc.Metadata = io.grpc.Metadata()): Nothing {
      return io.grpc.kotlin.ClientCalls.unaryRpc(
        channel,
        IjentGrpcGrpc.getTerminateProcessMethod(),
        request,
        callOptions,
        headers
      )
    }
    /**
     * Executes this RPC and returns a [Flow] of response messages.  The
     * [Flow] completes normally if the server's response completes
     * with [`Status.OK`][io.grpc.Status], and throws an exception if the RPC completes
     * with any other status.  If this
     * [Flow]'s [Flow.collect]) method is cancelled, the RPC is
     * also cancelled with the corresponding exception as a cause.
     *
     * @param requests A [Flow] of request messages to send to the server.  Callers *should not*
     *     attempt to [collect][Flow.collect] more than once from
     *     the [Flow] Channel.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    fun listenOnUnixSocket(requests: Flow<ListenOnUnixSocketIn>, headers: io.grpc.Metadata = io.grpc.Metadata()): Flow<ListenOnUnixSocketOut> {
      // The call is opened on collection. The requests flow must not be collected elsewhere,
      // because the call consumes it.
      return io.grpc.kotlin.ClientCalls.bidiStreamingRpc(
        channel,
        IjentGrpcGrpc.getListenOnUnixSocketMethod(),
        requests,
        callOptions,
        headers
      )
    }
    /**
     * Bidirectional stream: the call opens only when the returned flow is collected, and the
     * requests flow is collected once by the call. Collecting the result twice starts two separate
     * calls. Cancelling collection cancels the call, and any status other than OK ends the flow
     * with an exception.
     */
    fun forwardLocalPort(requests: Flow<ClientRequest>, headers: io.grpc.Metadata = io.grpc.Metadata()): Flow<ClientResponse> {
      return io.grpc.kotlin.ClientCalls.bidiStreamingRpc(
        channel,
        IjentGrpcGrpc.getForwardLocalPortMethod(),
        requests,
        callOptions,
        headers
      )
    }
    /**
     * Has the same streaming rules as forwardLocalPort, using ServerRequest and ServerResponse in
     * place of the client message types. No ordering is enforced here between sending requests and
     * reading responses.
     */
    fun forwardRemotePort(requests: Flow<ServerRequest>, headers: io.grpc.Metadata = io.grpc.Metadata()): Flow<ServerResponse> {
      return io.grpc.kotlin.ClientCalls.bidiStreamingRpc(
        channel,
        IjentGrpcGrpc.getForwardRemotePortMethod(),
        requests,
        callOptions,
        headers
      )
    }
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun ijentInfo(request: Nothing, headers: io.grpc.Metadata = io.grpc.Metadata()): IjentInfoResponse {
      return io.grpc.kotlin.ClientCalls.unaryRpc(
        channel,
        IjentGrpcGrpc.getIjentInfoMethod(),
        request,
        callOptions,
        headers
      )
    }
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun getEnvVariables(request: GetEnvVariablesRequest, headers: io.grpc.Metadata = io.grpc.Metadata()): GetEnvVariablesResponse {
      return io.grpc.kotlin.ClientCalls.unaryRpc(
        channel,
        IjentGrpcGrpc.getGetEnvVariablesMethod(),
        request,
        callOptions,
        headers
      )
    }
  }
}
