package com.intellij.platform.ijent.impl.proto

import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.ServiceDescriptor
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.bidiStreamingRpc
import io.grpc.kotlin.ClientCalls.serverStreamingRpc
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.StubFor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.JvmOverloads
import kotlinx.coroutines.flow.Flow

/**
 * Kotlin coroutine bindings layered over the generated Java service class. Every name and
 * descriptor here is taken from that class, so it must be regenerated alongside it whenever the
 * service definition changes.
 */
public object IjentGrpcGrpcKt {
  /**
   * This is a compile-time constant copied from the generated Java class, so it must match the
   * name the server registers the service under, or every call fails to resolve.
   */
  public const val SERVICE_NAME: String = IjentGrpcGrpc.SERVICE_NAME

  @JvmStatic
  public val serviceDescriptor: ServiceDescriptor
    get() = IjentGrpcGrpc.getServiceDescriptor()

  /**
   * The descriptor for a unary method: exactly one request, exactly one response.
   */
  public val findExeInPathMethod: MethodDescriptor<FindExeInPathRequest, Paths>
    /**
     * Each getter below delegates on every access instead of caching, so the descriptor stays
     * whatever the generated Java class holds. The stub methods fetch descriptors from that class
     * directly too, so both paths share one source.
     */
    @JvmStatic
    get() = IjentGrpcGrpc.getFindExeInPathMethod()

  /**
   * The descriptor for a server-streaming method. One request yields a flow of responses, and the
   * call starts only when that flow is collected, not when the stub method is called.
   */
  public val createExternalCliMethod: MethodDescriptor<CreateExternalCliRequest,
      CreateExternalCliResponse>
    @JvmStatic
    get() = IjentGrpcGrpc.getCreateExternalCliMethod()

  /**
   * The descriptor for a unary method whose request message type is Path.
   */
  public val deleteExternalCliMethod: MethodDescriptor<Path, DeleteExternalCliResponse>
    @JvmStatic
    get() = IjentGrpcGrpc.getDeleteExternalCliMethod()

  /**
   * The descriptor for the only bidirectional method here. One call carries a stream of messages
   * each way, and the stub's request flow is collected once per collection of the response flow.
   */
  public val attachToExternalCliMethod: MethodDescriptor<MessageToExternalCli,
      MessageFromExternalCli>
    @JvmStatic
    get() = IjentGrpcGrpc.getAttachToExternalCliMethod()

  /**
   * The descriptor for a unary method whose response type is declared as Nothing here.
   */
  public val logLevelMethod: MethodDescriptor<LogLevelRequest, Nothing>
    @JvmStatic
    get() = IjentGrpcGrpc.getLogLevelMethod()

  /**
   * The descriptor for a second server-streaming method. Its types are read from the generated
   * Java class, so the Kotlin stub's signature for it must keep matching them.
   */
  public val watchChangesMethod: MethodDescriptor<Nothing, WatchEvent>
    @JvmStatic
    get() = IjentGrpcGrpc.getWatchChangesMethod()

  /**
   * The descriptor for a unary method that registers watch roots and answers with a WatchResult.
   */
  public val addWatchRootsMethod: MethodDescriptor<WatchRequest, WatchResult>
    @JvmStatic
    get() = IjentGrpcGrpc.getAddWatchRootsMethod()

  /**
   * The descriptor for a unary method that takes an UnwatchRequest and answers with an
   * UnwatchResult.
   */
  public val unwatchMethod: MethodDescriptor<UnwatchRequest, UnwatchResult>
    @JvmStatic
    get() = IjentGrpcGrpc.getUnwatchMethod()

  /**
   * A stub for issuing RPCs to the IjentGrpc service as suspending coroutines.
   */
  @StubFor(IjentGrpcGrpc::class)
  public class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT,
  ) : AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    // The base stub calls this to derive copies with changed call options, such as deadlines or
    // interceptors, so each copy must keep the same concrete stub type and reuse the given channel
    // and options unchanged.
    override fun build(channel: Channel, callOptions: CallOptions): IjentGrpcCoroutineStub =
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
    public suspend fun findExeInPath(request: FindExeInPathRequest, headers: Metadata = Metadata()):
        Paths = unaryRpc(
      channel,
      IjentGrpcGrpc.getFindExeInPathMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits responses from the
     * server as they arrive.  That flow finishes normally if the server closes its response with
     * [`Status.OK`][io.grpc.Status], and fails by throwing a
     * [StatusException] otherwise.  If
     * collecting the flow downstream fails exceptionally (including via cancellation), the RPC
     * is cancelled with that exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    public fun createExternalCli(request: CreateExternalCliRequest, headers: Metadata = Metadata()):
        Flow<CreateExternalCliResponse> = serverStreamingRpc(
      channel,
      IjentGrpcGrpc.getCreateExternalCliMethod(),
      request,
      callOptions,
      headers
    )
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
    public suspend fun deleteExternalCli(request: Path, headers: Metadata = Metadata()):
        DeleteExternalCliResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getDeleteExternalCliMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits responses from the
     * server as they arrive.  That flow finishes normally if the server closes its response with
     * [`Status.OK`][io.grpc.Status], and fails by throwing a
     * [StatusException] otherwise.  If
     * collecting the flow downstream fails exceptionally (including via cancellation), the RPC
     * is cancelled with that exception as a cause.
     *
     * The [Flow] of requests is collected once each time the [Flow] of responses is
     * collected. If collection of the [Flow] of responses completes normally or
     * exceptionally before collection of `requests` completes, the collection of
     * `requests` is cancelled.  If the collection of `requests` completes
     * exceptionally for any other reason, then the collection of the [Flow] of responses
     * completes exceptionally for the same reason and the RPC is cancelled with that reason.
     *
     * @param requests A [Flow] of request messages.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    public fun attachToExternalCli(requests: Flow<MessageToExternalCli>,
        headers: Metadata = Metadata()): Flow<MessageFromExternalCli> = bidiStreamingRpc(
      channel,
      IjentGrpcGrpc.getAttachToExternalCliMethod(),
      requests,
      callOptions,
      headers
    )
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
    public suspend fun logLevel(request: LogLevelRequest, headers: Metadata = Metadata()): Nothing =
        unaryRpc(
      channel,
      IjentGrpcGrpc.getLogLevelMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits responses from the
     * server as they arrive.  That flow finishes normally if the server closes its response with
     * [`Status.OK`][io.grpc.Status], and fails by throwing a
     * [StatusException] otherwise.  If
     * collecting the flow downstream fails exceptionally (including via cancellation), the RPC
     * is cancelled with that exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    public fun watchChanges(request: Nothing, headers: Metadata = Metadata()): Flow<WatchEvent> =
        serverStreamingRpc(
      channel,
      IjentGrpcGrpc.getWatchChangesMethod(),
      request,
      callOptions,
      headers
    )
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
    public suspend fun addWatchRoots(request: WatchRequest, headers: Metadata = Metadata()):
        WatchResult = unaryRpc(
      channel,
      IjentGrpcGrpc.getAddWatchRootsMethod(),
      request,
      callOptions,
      headers
    )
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
    public suspend fun unwatch(request: UnwatchRequest, headers: Metadata = Metadata()):
        UnwatchResult = unaryRpc(
      channel,
      IjentGrpcGrpc.getUnwatchMethod(),
      request,
      callOptions,
      headers
    )
  }

  /**
   * Skeletal implementation of the IjentGrpc service based on Kotlin coroutines.
   */
  public abstract class IjentGrpcCoroutineImplBase(
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
  ) : AbstractCoroutineServerImpl(coroutineContext) {
  }
}
