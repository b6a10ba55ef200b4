package com.intellij.platform.ijent.impl.proto

import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.StubFor

/**
 * Holds the coroutine client stub for the IjentGrpc service. Every method sends one request and
 * waits for one response through unaryRpc, using the method descriptor that IjentGrpcGrpc returns.
 * The channel and call options are set when the stub is built and never change afterwards. To use
 * a different deadline, executor or other option, derive a new stub with the base class's
 * with-methods and leave this one as it is. Each call that omits headers gets its own empty
 * Metadata, so calls share no headers unless the caller passes the same instance on purpose.
 */
public object IjentGrpcGrpcKt {
  /**
   * A stub for issuing RPCs to a(n) IjentGrpc service as suspending coroutines.
   */
  @StubFor(IjentGrpcGrpc::class)
  public class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT,
  ) : AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    /**
     * AbstractCoroutineStub calls this to create each derived stub, for example when withDeadline
     * or withOptions is used. It must return this same class, built from exactly the channel and
     * options it is given. If it dropped either argument, the new option would not reach any RPC
     * made through the derived stub. If it returned another type, the generic self-type of the
     * base class would no longer hold. Keeping it a plain constructor call means a derived stub
     * differs from its parent only in those two values.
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
    public suspend fun read(request: ReadRequest, headers: Metadata = Metadata()): ReadResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getReadMethod(),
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
    public suspend fun seek(request: SeekRequest, headers: Metadata = Metadata()): SeekResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getSeekMethod(),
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
    public suspend fun write(request: WriteRequest, headers: Metadata = Metadata()): WriteResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getWriteMethod(),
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
    public suspend fun truncate(request: TruncateRequest, headers: Metadata = Metadata()): TruncateResponse = unaryRpc(
      channel,
      IjentGrpcGrpc.getTruncateMethod(),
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
    public suspend fun interruptProcess(request: Pid, headers: Metadata = Metadata()): Nothing = unaryRpc(
      channel,
      IjentGrpcGrpc.getInterruptProcessMethod(),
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
    public suspend fun killProcess(request: Pid, headers: Metadata = Metadata()): Nothing = unaryRpc(
      channel,
      IjentGrpcGrpc.getKillProcessMethod(),
      request,
      callOptions,
      headers
    )
  }
}
