package com.intellij.platform.ijent.impl.proto

import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.StubFor

/**
 * Holds only the coroutine stub type; each RPC method looks up its MethodDescriptor from
 * IjentGrpcGrpc, so this file must stay in step with that class's method getters or calls will
 * fail to resolve.
 */
object IjentGrpcGrpcKt {
  /**
   * A stub for issuing RPCs to the IjentGrpc service as suspending coroutines.
   */
  @StubFor(IjentGrpcGrpc::class)
  class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT,
  ) : AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    /**
     * AbstractCoroutineStub calls this whenever a variant is derived, for example through
     * withDeadline or withCallOptions, so it must return a new stub of this same type over the
     * given channel and options. Returning this, or another stub type, would drop the new options
     * or break the fluent chain. Every call made on the derived stub then carries those options,
     * because each method below passes callOptions to unaryRpc.
     */
    override fun build(channel: Channel, callOptions: CallOptions): IjentGrpcCoroutineStub =
        IjentGrpcCoroutineStub(channel, callOptions)

    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled
     * before the RPC completes, the call is cancelled and the corresponding exception is thrown.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most callers should omit this.
     *
     * @return The single response from the server.
     */
    suspend fun listDirectoryWithAttrs(request: ListDirectoryRequest, headers: Metadata = Metadata()): ListDirectoryResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getListDirectoryWithAttrsMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled
     * before the RPC completes, the call is cancelled and the corresponding exception is thrown.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most callers should omit this.
     *
     * @return The single response from the server.
     */
    suspend fun makeAbsolutePath(request: Path, headers: Metadata = Metadata()): Path = unaryRpc(
      channel,
      IjentGrpcGrpc.getMakeAbsolutePathMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled
     * before the RPC completes, the call is cancelled and the corresponding exception is thrown.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most callers should omit this.
     *
     * @return The single response from the server.
     */
    suspend fun sameFile(request: SameFileRequest, headers: Metadata = Metadata()): SameFileResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getSameFileMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled
     * before the RPC completes, the call is cancelled and the corresponding exception is thrown.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most callers should omit this.
     *
     * @return The single response from the server.
     */
    suspend fun stat(request: StatRequest, headers: Metadata = Metadata()): StatResult = unaryRpc(
      channel,
      IjentGrpcGrpc.getStatMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled
     * before the RPC completes, the call is cancelled and the corresponding exception is thrown.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most callers should omit this.
     *
     * @return The single response from the server.
     */
    suspend fun createDirectory(request: CreateDirectoryRequest, headers: Metadata = Metadata()): CreateDirectoryResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getCreateDirectoryMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled
     * before the RPC completes, the call is cancelled and the corresponding exception is thrown.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most callers should omit this.
     *
     * @return The single response from the server.
     */
    suspend fun delete(request: DeleteRequest, headers: Metadata = Metadata()): DeleteResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getDeleteMethod(),
      request,
      callOptions,
      headers
    )
  }
}
