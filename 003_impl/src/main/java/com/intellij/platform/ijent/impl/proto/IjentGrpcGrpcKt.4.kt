package com.intellij.platform.ijent.impl.proto

import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.serverStreamingRpc
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.StubFor
import kotlinx.coroutines.flow.Flow

/**
 * Holds the coroutine client stub for the IjentGrpc service; every call here reuses the method
 * descriptors defined on IjentGrpcGrpc, so the request and response types of each call must match
 * the descriptor it passes.
 */
object IjentGrpcGrpcKt {

  /**
   * A stub for issuing RPCs to the IjentGrpc service as suspending coroutines.
   */
  @StubFor(IjentGrpcGrpc::class)
  public class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT,
  ) : AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    /**
     * The base stub calls this whenever it needs a stub with changed options, such as a deadline
     * or interceptor, so it must return the same concrete type built from exactly the channel and
     * options it receives. Returning this instance, or dropping the options, would silently
     * discard the caller's settings. The existing instance is never mutated; each change yields a
     * fresh stub sharing the same channel.
     */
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
    suspend fun copy(request: CopyRequest, headers: Metadata = Metadata()): CopyResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.copyMethod,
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
    suspend fun moveEntry(request: MoveRequest, headers: Metadata = Metadata()): MoveResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.moveEntryMethod,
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
    suspend fun changeAttributes(request: ChangeAttributesRequest, headers: Metadata = Metadata()): ChangeAttributesResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.changeAttributesMethod,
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
    suspend fun fileStoreInfo(request: FileStoreRequest, headers: Metadata = Metadata()): FileStoreResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.fileStoreInfoMethod,
      request,
      callOptions,
      headers
    )
    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits responses from the
     * server as they arrive.  The flow terminates normally if the server closes with
     * [`Status.OK`][io.grpc.Status].  If it closes with a status other than `OK`, the flow
     * terminates with a corresponding
     * [StatusException].  Collecting the flow starts the RPC, and if the
     * [FlowCollector] throws an exception, the RPC is cancelled with that
     * exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    fun walkDirectory(request: WalkDirectoryRequest, headers: Metadata = Metadata()): Flow<WalkDirectoryMessage> = serverStreamingRpc(
      channel,
      IjentGrpcGrpc.walkDirectoryMethod,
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
    suspend fun closeFile(request: CloseFileRequest, headers: Metadata = Metadata()): CloseFileResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.closeFileMethod,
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
    suspend fun openFile(request: OpenFileRequest, headers: Metadata = Metadata()): OpenFileResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.openFileMethod,
      request,
      callOptions,
      headers
    )
  }
}
