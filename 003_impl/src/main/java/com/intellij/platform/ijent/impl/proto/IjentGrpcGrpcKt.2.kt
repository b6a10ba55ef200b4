package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.Nothing
import io.grpc.Metadata
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.StubFor

/**
 * Holds only the coroutine stub for the IjentGrpc service; every call goes through the descriptors
 * exposed by IjentGrpcGrpc, so a renamed or removed RPC there breaks these methods at compile time
 * rather than at the wire.
 */
object IjentGrpcGrpcKt {
  /**
   * A stub for issuing RPCs to the IjentGrpc service as suspending coroutines.
   */
  @StubFor(IjentGrpcGrpc::class)
  class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: io.grpc.Channel,
    callOptions: io.grpc.CallOptions = io.grpc.CallOptions.DEFAULT,
  ) : io.grpc.kotlin.AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    /**
     * Called by AbstractCoroutineStub whenever a derived stub is made (for example with a deadline
     * or extra call options), so it must return this same type on the given channel and options;
     * returning anything else would drop the methods below from derived stubs. Each stub is
     * immutable, and changing options yields a new instance instead of altering this one. The
     * channel is not owned by the stub, and shutting it down is left to whoever created it. Every
     * method below sends the options held at build time together with the per-call headers, which
     * default to a fresh empty Metadata on each call so that no headers leak between calls. The
     * two calls taking Nothing use the request type imported from this package, a message with no
     * fields, and not the Kotlin Nothing type, so callers must pass an instance of that message.
     * All methods are unary: one request goes out and one response comes back, with no streaming.
     */
    override fun build(channel: io.grpc.Channel, callOptions: io.grpc.CallOptions): IjentGrpcCoroutineStub =
        IjentGrpcCoroutineStub(channel, callOptions)

    /**
     * Executes this RPC and returns the response message, suspending until the RPC
     * completes with [`Status.OK`][io.grpc.Status].  If the RPC completes with
     * another status, a corresponding
     * [StatusException][io.grpc.StatusException] is thrown.  If this coroutine is
     * cancelled, the RPC is also cancelled with the corresponding exception as a
     * cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need to
     * set this.
     *
     * @return The single response message.
     */
    suspend fun canonicalize(request: Path, headers: Metadata = Metadata()): CanonicalizeResult = unaryRpc(
      channel,
      IjentGrpcGrpc.getCanonicalizeMethod(),
      request,
      callOptions,
      headers,
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC
     * completes with [`Status.OK`][io.grpc.Status].  If the RPC completes with
     * another status, a corresponding
     * [StatusException][io.grpc.StatusException] is thrown.  If this coroutine is
     * cancelled, the RPC is also cancelled with the corresponding exception as a
     * cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need to
     * set this.
     *
     * @return The single response message.
     */
    suspend fun createSymbolicLink(
      request: CreateSymbolicLinkRequest,
      headers: Metadata = Metadata(),
    ): CreateSymbolicLinkResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getCreateSymbolicLinkMethod(),
      request,
      callOptions,
      headers,
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC
     * completes with [`Status.OK`][io.grpc.Status].  If the RPC completes with
     * another status, a corresponding
     * [StatusException][io.grpc.StatusException] is thrown.  If this coroutine is
     * cancelled, the RPC is also cancelled with the corresponding exception as a
     * cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need to
     * set this.
     *
     * @return The single response message.
     */
    suspend fun createTemporaryEntry(
      request: CreateTemporaryEntryRequest,
      headers: Metadata = Metadata(),
    ): CreateTemporaryEntryResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getCreateTemporaryEntryMethod(),
      request,
      callOptions,
      headers,
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC
     * completes with [`Status.OK`][io.grpc.Status].  If the RPC completes with
     * another status, a corresponding
     * [StatusException][io.grpc.StatusException] is thrown.  If this coroutine is
     * cancelled, the RPC is also cancelled with the corresponding exception as a
     * cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need to
     * set this.
     *
     * @return The single response message.
     */
    suspend fun getRootDirectories(request: Nothing, headers: Metadata = Metadata()): Paths = unaryRpc(
      channel,
      IjentGrpcGrpc.getGetRootDirectoriesMethod(),
      request,
      callOptions,
      headers,
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC
     * completes with [`Status.OK`][io.grpc.Status].  If the RPC completes with
     * another status, a corresponding
     * [StatusException][io.grpc.StatusException] is thrown.  If this coroutine is
     * cancelled, the RPC is also cancelled with the corresponding exception as a
     * cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need to
     * set this.
     *
     * @return The single response message.
     */
    suspend fun getUserHome(request: Nothing, headers: Metadata = Metadata()): Path = unaryRpc(
      channel,
      IjentGrpcGrpc.getGetUserHomeMethod(),
      request,
      callOptions,
      headers,
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC
     * completes with [`Status.OK`][io.grpc.Status].  If the RPC completes with
     * another status, a corresponding
     * [StatusException][io.grpc.StatusException] is thrown.  If this coroutine is
     * cancelled, the RPC is also cancelled with the corresponding exception as a
     * cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need to
     * set this.
     *
     * @return The single response message.
     */
    suspend fun listDirectory(
      request: ListDirectoryRequest,
      headers: Metadata = Metadata(),
    ): ListDirectoryResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getListDirectoryMethod(),
      request,
      callOptions,
      headers,
    )
  }

}
