package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpc.getServiceDescriptor
import com.intellij.platform.ijent.impl.proto.Nothing
import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.ServerServiceDefinition
import io.grpc.ServerServiceDefinition.builder
import io.grpc.ServiceDescriptor
import io.grpc.Status.UNIMPLEMENTED
import io.grpc.StatusException
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.bidiStreamingRpc
import io.grpc.kotlin.ClientCalls.serverStreamingRpc
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.ServerCalls.bidiStreamingServerMethodDefinition
import io.grpc.kotlin.ServerCalls.serverStreamingServerMethodDefinition
import io.grpc.kotlin.ServerCalls.unaryServerMethodDefinition
import io.grpc.kotlin.StubFor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.flow.Flow

/**
 * Kotlin-side view of the ijent_grpc.IjentGrpc service. Every descriptor here is read through
 * IjentGrpcGrpc on each access instead of being stored, so both views always expose the same
 * descriptor objects.
 */
object IjentGrpcGrpcKt {
  /**
   * Fully qualified service name, package then service, as it appears in the path of every call;
   * changing it stops calls from reaching the peer that registered the old name.
   */
  const val SERVICE_NAME: String = "ijent_grpc.IjentGrpc"

  @JvmStatic
  val serviceDescriptor: ServiceDescriptor
    get() = IjentGrpcGrpc.getServiceDescriptor()

  @JvmStatic
  val canonicalizeMethod: MethodDescriptor<Path, CanonicalizeResult>
    get() = IjentGrpcGrpc.getCanonicalizeMethod()

  @JvmStatic
  val createSymbolicLinkMethod: MethodDescriptor<CreateSymbolicLinkRequest, CreateSymbolicLinkResponse>
    get() = IjentGrpcGrpc.getCreateSymbolicLinkMethod()

  @JvmStatic
  val createTemporaryEntryMethod: MethodDescriptor<CreateTemporaryEntryRequest, CreateTemporaryEntryResponse>
    get() = IjentGrpcGrpc.getCreateTemporaryEntryMethod()

  /**
   * A request type of Nothing means no value can be built to send, so this method is never
   * callable with a request through this typed descriptor; the same holds for every other
   * descriptor whose request side is Nothing.
   */
  @JvmStatic
  val getRootDirectoriesMethod: MethodDescriptor<Nothing, Paths>
    get() = IjentGrpcGrpc.getGetRootDirectoriesMethod()

  @JvmStatic
  val getUserHomeMethod: MethodDescriptor<Nothing, Path>
    get() = IjentGrpcGrpc.getGetUserHomeMethod()

  @JvmStatic
  val listDirectoryMethod: MethodDescriptor<ListDirectoryRequest, ListDirectoryResponse>
    get() = IjentGrpcGrpc.getListDirectoryMethod()

  /**
   * Takes the same request and response messages as listDirectoryMethod, so the two can only be
   * told apart by their method names, not by their types.
   */
  @JvmStatic
  val listDirectoryWithAttrsMethod: MethodDescriptor<ListDirectoryRequest, ListDirectoryResponse>
    get() = IjentGrpcGrpc.getListDirectoryWithAttrsMethod()

  @JvmStatic
  val makeAbsolutePathMethod: MethodDescriptor<Path, Path>
    get() = IjentGrpcGrpc.getMakeAbsolutePathMethod()

  @JvmStatic
  val sameFileMethod: MethodDescriptor<SameFileRequest, SameFileResponse>
    get() = IjentGrpcGrpc.getSameFileMethod()

  @JvmStatic
  val statMethod: MethodDescriptor<StatRequest, StatResult>
    get() = IjentGrpcGrpc.getStatMethod()

  @JvmStatic
  val createDirectoryMethod: MethodDescriptor<CreateDirectoryRequest, CreateDirectoryResponse>
    get() = IjentGrpcGrpc.getCreateDirectoryMethod()

  @JvmStatic
  val deleteMethod: MethodDescriptor<DeleteRequest, DeleteResponse>
    get() = IjentGrpcGrpc.getDeleteMethod()

  @JvmStatic
  val copyMethod: MethodDescriptor<CopyRequest, CopyResponse>
    get() = IjentGrpcGrpc.getCopyMethod()

  @JvmStatic
  val moveEntryMethod: MethodDescriptor<MoveRequest, MoveResponse>
    get() = IjentGrpcGrpc.getMoveEntryMethod()

  @JvmStatic
  val changeAttributesMethod: MethodDescriptor<ChangeAttributesRequest, ChangeAttributesResponse>
    get() = IjentGrpcGrpc.getChangeAttributesMethod()

  @JvmStatic
  val fileStoreInfoMethod: MethodDescriptor<FileStoreRequest, FileStoreResponse>
    get() = IjentGrpcGrpc.getFileStoreInfoMethod()

  @JvmStatic
  val walkDirectoryMethod: MethodDescriptor<WalkDirectoryRequest, WalkDirectoryMessage>
    get() = IjentGrpcGrpc.getWalkDirectoryMethod()

  @JvmStatic
  val closeFileMethod: MethodDescriptor<CloseFileRequest, CloseFileResponse>
    get() = IjentGrpcGrpc.getCloseFileMethod()

  @JvmStatic
  val openFileMethod: MethodDescriptor<OpenFileRequest, OpenFileResponse>
    get() = IjentGrpcGrpc.getOpenFileMethod()

  @JvmStatic
  val readMethod: MethodDescriptor<ReadRequest, ReadResponse>
    get() = IjentGrpcGrpc.getReadMethod()

  @JvmStatic
  val seekMethod: MethodDescriptor<SeekRequest, SeekResponse>
    get() = IjentGrpcGrpc.getSeekMethod()

  @JvmStatic
  val writeMethod: MethodDescriptor<WriteRequest, WriteResponse>
    get() = IjentGrpcGrpc.getWriteMethod()

  @JvmStatic
  val truncateMethod: MethodDescriptor<TruncateRequest, TruncateResponse>
    get() = IjentGrpcGrpc.getTruncateMethod()

  /**
   * A response type of Nothing means no response value can ever be delivered through this typed
   * descriptor; the same holds for killProcessMethod, terminateProcessMethod and logLevelMethod.
   */
  @JvmStatic
  val interruptProcessMethod: MethodDescriptor<Pid, Nothing>
    get() = IjentGrpcGrpc.getInterruptProcessMethod()

  @JvmStatic
  val killProcessMethod: MethodDescriptor<Pid, Nothing>
    get() = IjentGrpcGrpc.getKillProcessMethod()

  @JvmStatic
  val resizePtyMethod: MethodDescriptor<ResizePtyRequest, ResizePtyResponse>
    get() = IjentGrpcGrpc.getResizePtyMethod()

  /**
   * Typed separately for input to the process and output from it; how the messages are streamed is
   * fixed by the descriptor returned here, not by these types.
   */
  @JvmStatic
  val startProcessMethod: MethodDescriptor<MessageToProcess, MessageFromProcess>
    get() = IjentGrpcGrpc.getStartProcessMethod()

  /**
   * Shares its request and response types with attachProcessStderrMethod, so picking the wrong one
   * of the two still compiles.
   */
  @JvmStatic
  val attachProcessStdoutMethod: MethodDescriptor<Pid, MessageFromProcessStream>
    get() = IjentGrpcGrpc.getAttachProcessStdoutMethod()

  @JvmStatic
  val attachProcessStderrMethod: MethodDescriptor<Pid, MessageFromProcessStream>
    get() = IjentGrpcGrpc.getAttachProcessStderrMethod()

  @JvmStatic
  val terminateProcessMethod: MethodDescriptor<Pid, Nothing>
    get() = IjentGrpcGrpc.getTerminateProcessMethod()

  @JvmStatic
  val listenOnUnixSocketMethod: MethodDescriptor<ListenOnUnixSocketIn, ListenOnUnixSocketOut>
    get() = IjentGrpcGrpc.getListenOnUnixSocketMethod()

  @JvmStatic
  val forwardLocalPortMethod: MethodDescriptor<ClientRequest, ClientResponse>
    get() = IjentGrpcGrpc.getForwardLocalPortMethod()

  @JvmStatic
  val forwardRemotePortMethod: MethodDescriptor<ServerRequest, ServerResponse>
    get() = IjentGrpcGrpc.getForwardRemotePortMethod()

  @JvmStatic
  val ijentInfoMethod: MethodDescriptor<Nothing, IjentInfoResponse>
    get() = IjentGrpcGrpc.getIjentInfoMethod()

  @JvmStatic
  val getEnvVariablesMethod: MethodDescriptor<GetEnvVariablesRequest, GetEnvVariablesResponse>
    get() = IjentGrpcGrpc.getGetEnvVariablesMethod()

  @JvmStatic
  val findExeInPathMethod: MethodDescriptor<FindExeInPathRequest, Paths>
    get() = IjentGrpcGrpc.getFindExeInPathMethod()

  @JvmStatic
  val createExternalCliMethod: MethodDescriptor<CreateExternalCliRequest, CreateExternalCliResponse>
    get() = IjentGrpcGrpc.getCreateExternalCliMethod()

  @JvmStatic
  val deleteExternalCliMethod: MethodDescriptor<Path, DeleteExternalCliResponse>
    get() = IjentGrpcGrpc.getDeleteExternalCliMethod()

  @JvmStatic
  val attachToExternalCliMethod: MethodDescriptor<MessageToExternalCli, MessageFromExternalCli>
    get() = IjentGrpcGrpc.getAttachToExternalCliMethod()

  @JvmStatic
  val logLevelMethod: MethodDescriptor<LogLevelRequest, Nothing>
    get() = IjentGrpcGrpc.getLogLevelMethod()

  @JvmStatic
  val watchChangesMethod: MethodDescriptor<Nothing, WatchEvent>
    get() = IjentGrpcGrpc.getWatchChangesMethod()

  @JvmStatic
  val addWatchRootsMethod: MethodDescriptor<WatchRequest, WatchResult>
    get() = IjentGrpcGrpc.getAddWatchRootsMethod()

  @JvmStatic
  val unwatchMethod: MethodDescriptor<UnwatchRequest, UnwatchResult>
    get() = IjentGrpcGrpc.getUnwatchMethod()

  /**
   * A stub for issuing RPCs to a(n) ijent_grpc.IjentGrpc service as suspending coroutines.
   */
  @StubFor(IjentGrpcGrpc::class)
  class IjentGrpcCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = CallOptions.DEFAULT
  ) : AbstractCoroutineStub<IjentGrpcCoroutineStub>(channel, callOptions) {
    // Called by the gRPC Kotlin base class whenever a stub with changed options is derived, so it
    // must return a new stub of this exact type over the given channel and options rather than
    // reuse this instance.
    override fun build(channel: Channel, callOptions: CallOptions): IjentGrpcCoroutineStub =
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
      IjentGrpcGrpc.getCopyMethod(),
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
      IjentGrpcGrpc.getMoveEntryMethod(),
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
      IjentGrpcGrpc.getChangeAttributesMethod(),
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
      IjentGrpcGrpc.getFileStoreInfoMethod(),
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
      IjentGrpcGrpc.getWalkDirectoryMethod(),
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
      IjentGrpcGrpc.getCloseFileMethod(),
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
      IjentGrpcGrpc.getOpenFileMethod(),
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
   * Default server base class, where every gRPC method throws an UNIMPLEMENTED
   * status unless a subclass overrides it.
   * Every method here is a stub that throws StatusException with UNIMPLEMENTED, which the
   * coroutine server layer turns into that status for the caller. A subclass overrides only the
   * calls it serves, and any call left alone fails for the client instead of hanging or returning
   * an empty message.
   * Its bindService method collects every unary and
   * streaming method of the service into one ServerServiceDefinition.
   * Subclasses supply the implementations of the functions referenced below (canonicalize, stat,
   * startProcess and so on); bindService only wires each one to its method descriptor and never
   * calls them itself. The coroutineContext argument becomes this.context, and every method
   * definition below is built with that same context, so one context applies to all handlers of
   * the service. With the default EmptyCoroutineContext no extra elements such as a dispatcher or
   * job are added to the calls.
   */
  abstract class IjentGrpcCoroutineImplBase(
    coroutineContext: CoroutineContext = EmptyCoroutineContext
  ) : AbstractCoroutineServerImpl(coroutineContext) {
    /**
     * Each description names the full method as package, service and RPC
     * ("ijent_grpc.IjentGrpc.Canonicalize"), so a client error shows exactly which call had no
     * override. Keep these strings in step with the method if it is renamed.
     */
    open suspend fun canonicalize(request: Path): CanonicalizeResult = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Canonicalize is unimplemented"))
    open suspend fun createSymbolicLink(request: CreateSymbolicLinkRequest): CreateSymbolicLinkResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.CreateSymbolicLink is unimplemented"))
    open suspend fun createTemporaryEntry(request: CreateTemporaryEntryRequest): CreateTemporaryEntryResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.CreateTemporaryEntry is unimplemented"))
    open suspend fun getRootDirectories(request: com.intellij.platform.ijent.impl.proto.Nothing): Paths = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.GetRootDirectories is unimplemented"))
    open suspend fun getUserHome(request: com.intellij.platform.ijent.impl.proto.Nothing): Path = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.GetUserHome is unimplemented"))
    open suspend fun listDirectory(request: ListDirectoryRequest): ListDirectoryResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ListDirectory is unimplemented"))
    open suspend fun listDirectoryWithAttrs(request: ListDirectoryRequest): ListDirectoryResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ListDirectoryWithAttrs is unimplemented"))
    open suspend fun makeAbsolutePath(request: Path): Path = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.MakeAbsolutePath is unimplemented"))
    open suspend fun sameFile(request: SameFileRequest): SameFileResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.SameFile is unimplemented"))
    open suspend fun stat(request: StatRequest): StatResult = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Stat is unimplemented"))
    open suspend fun createDirectory(request: CreateDirectoryRequest): CreateDirectoryResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.CreateDirectory is unimplemented"))
    open suspend fun delete(request: DeleteRequest): DeleteResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Delete is unimplemented"))
    open suspend fun copy(request: CopyRequest): CopyResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Copy is unimplemented"))
    open suspend fun moveEntry(request: MoveRequest): MoveResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.MoveEntry is unimplemented"))
    open suspend fun changeAttributes(request: ChangeAttributesRequest): ChangeAttributesResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ChangeAttributes is unimplemented"))
    open suspend fun fileStoreInfo(request: FileStoreRequest): FileStoreResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.FileStoreInfo is unimplemented"))
    /**
     * The streaming methods are plain functions, not suspend functions, and return a Flow. Here
     * the throw happens when the function is called, before any Flow exists. An override should
     * build and return the Flow and do its work when the Flow is collected.
     */
    open fun walkDirectory(request: WalkDirectoryRequest): Flow<WalkDirectoryMessage> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.WalkDirectory is unimplemented"))
    open suspend fun closeFile(request: CloseFileRequest): CloseFileResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.CloseFile is unimplemented"))
    open suspend fun openFile(request: OpenFileRequest): OpenFileResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.OpenFile is unimplemented"))
    open suspend fun read(request: ReadRequest): ReadResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Read is unimplemented"))
    open suspend fun seek(request: SeekRequest): SeekResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Seek is unimplemented"))
    open suspend fun write(request: WriteRequest): WriteResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Write is unimplemented"))
    open suspend fun truncate(request: TruncateRequest): TruncateResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Truncate is unimplemented"))
    /**
     * Nothing here is the proto message type from this package, not kotlin.Nothing, so the full
     * name is spelled out. A plain Nothing would resolve to Kotlin's bottom type and change the
     * signature.
     */
    open suspend fun interruptProcess(request: Pid): com.intellij.platform.ijent.impl.proto.Nothing = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.InterruptProcess is unimplemented"))
    open suspend fun killProcess(request: Pid): com.intellij.platform.ijent.impl.proto.Nothing = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.KillProcess is unimplemented"))
    open suspend fun resizePty(request: ResizePtyRequest): ResizePtyResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ResizePty is unimplemented"))
    /**
     * startProcess is bidirectional: it takes a Flow of MessageToProcess and returns a Flow of
     * MessageFromProcess. An override may read requests while it emits replies, and the response
     * stream can outlive the request stream.
     */
    open fun startProcess(requests: Flow<MessageToProcess>): Flow<MessageFromProcess> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.StartProcess is unimplemented"))
    /**
     * attachProcessStdout and attachProcessStderr take a single Pid and return a server stream.
     * They share the MessageFromProcessStream type, so only the method tells output from error
     * output.
     */
    open fun attachProcessStdout(request: Pid): Flow<MessageFromProcessStream> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.AttachProcessStdout is unimplemented"))
    open fun attachProcessStderr(request: Pid): Flow<MessageFromProcessStream> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.AttachProcessStderr is unimplemented"))
    open suspend fun terminateProcess(request: Pid): com.intellij.platform.ijent.impl.proto.Nothing = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.TerminateProcess is unimplemented"))
    /**
     * The socket and port methods (listenOnUnixSocket, forwardLocalPort, forwardRemotePort) are
     * bidirectional streams like startProcess. Each pairs its own request and response message
     * types.
     */
    open fun listenOnUnixSocket(requests: Flow<ListenOnUnixSocketIn>): Flow<ListenOnUnixSocketOut> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ListenOnUnixSocket is unimplemented"))
    open fun forwardLocalPort(requests: Flow<ClientRequest>): Flow<ClientResponse> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ForwardLocalPort is unimplemented"))
    open fun forwardRemotePort(requests: Flow<ServerRequest>): Flow<ServerResponse> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.ForwardRemotePort is unimplemented"))
    open suspend fun ijentInfo(request: com.intellij.platform.ijent.impl.proto.Nothing): IjentInfoResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.IjentInfo is unimplemented"))
    open suspend fun getEnvVariables(request: GetEnvVariablesRequest): GetEnvVariablesResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.GetEnvVariables is unimplemented"))
    open suspend fun findExeInPath(request: FindExeInPathRequest): Paths = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.FindExeInPath is unimplemented"))
    /**
     * createExternalCli is a server stream started from one request. deleteExternalCli takes a
     * Path, and attachToExternalCli is bidirectional.
     */
    open fun createExternalCli(request: CreateExternalCliRequest): Flow<CreateExternalCliResponse> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.CreateExternalCli is unimplemented"))
    open suspend fun deleteExternalCli(request: Path): DeleteExternalCliResponse = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.DeleteExternalCli is unimplemented"))
    open fun attachToExternalCli(requests: Flow<MessageToExternalCli>): Flow<MessageFromExternalCli> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.AttachToExternalCli is unimplemented"))
    open suspend fun logLevel(request: LogLevelRequest): com.intellij.platform.ijent.impl.proto.Nothing = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.LogLevel is unimplemented"))
    /**
     * watchChanges takes the proto Nothing and returns a stream of WatchEvent. addWatchRoots and
     * unwatch are separate unary calls, so which paths are watched is changed outside the event
     * stream.
     */
    open fun watchChanges(request: com.intellij.platform.ijent.impl.proto.Nothing): Flow<WatchEvent> = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.WatchChanges is unimplemented"))
    open suspend fun addWatchRoots(request: WatchRequest): WatchResult = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.AddWatchRoots is unimplemented"))
    open suspend fun unwatch(request: UnwatchRequest): UnwatchResult = throw StatusException(UNIMPLEMENTED.withDescription("Method ijent_grpc.IjentGrpc.Unwatch is unimplemented"))
    /** Returns the service definition for the service. */
    public final override fun bindService(): ServerServiceDefinition = builder(getServiceDescriptor())
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCanonicalizeMethod(),
      implementation = ::canonicalize
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCreateSymbolicLinkMethod(),
      implementation = ::createSymbolicLink
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCreateTemporaryEntryMethod(),
      implementation = ::createTemporaryEntry
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getGetRootDirectoriesMethod(),
      implementation = ::getRootDirectories
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getGetUserHomeMethod(),
      implementation = ::getUserHome
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getListDirectoryMethod(),
      implementation = ::listDirectory
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getListDirectoryWithAttrsMethod(),
      implementation = ::listDirectoryWithAttrs
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getMakeAbsolutePathMethod(),
      implementation = ::makeAbsolutePath
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getSameFileMethod(),
      implementation = ::sameFile
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getStatMethod(),
      implementation = ::stat
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCreateDirectoryMethod(),
      implementation = ::createDirectory
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getDeleteMethod(),
      implementation = ::delete
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCopyMethod(),
      implementation = ::copy
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getMoveEntryMethod(),
      implementation = ::moveEntry
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getChangeAttributesMethod(),
      implementation = ::changeAttributes
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getFileStoreInfoMethod(),
      implementation = ::fileStoreInfo
    ))
      .addMethod(serverStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getWalkDirectoryMethod(),
      implementation = ::walkDirectory
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCloseFileMethod(),
      implementation = ::closeFile
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getOpenFileMethod(),
      implementation = ::openFile
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getReadMethod(),
      implementation = ::read
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getSeekMethod(),
      implementation = ::seek
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getWriteMethod(),
      implementation = ::write
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getTruncateMethod(),
      implementation = ::truncate
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getInterruptProcessMethod(),
      implementation = ::interruptProcess
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getKillProcessMethod(),
      implementation = ::killProcess
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getResizePtyMethod(),
      implementation = ::resizePty
    ))
      .addMethod(bidiStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getStartProcessMethod(),
      implementation = ::startProcess
    ))
      .addMethod(serverStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getAttachProcessStdoutMethod(),
      implementation = ::attachProcessStdout
    ))
      .addMethod(serverStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getAttachProcessStderrMethod(),
      implementation = ::attachProcessStderr
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getTerminateProcessMethod(),
      implementation = ::terminateProcess
    ))
      .addMethod(bidiStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getListenOnUnixSocketMethod(),
      implementation = ::listenOnUnixSocket
    ))
      .addMethod(bidiStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getForwardLocalPortMethod(),
      implementation = ::forwardLocalPort
    ))
      .addMethod(bidiStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getForwardRemotePortMethod(),
      implementation = ::forwardRemotePort
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getIjentInfoMethod(),
      implementation = ::ijentInfo
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getGetEnvVariablesMethod(),
      implementation = ::getEnvVariables
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getFindExeInPathMethod(),
      implementation = ::findExeInPath
    ))
      .addMethod(serverStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getCreateExternalCliMethod(),
      implementation = ::createExternalCli
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getDeleteExternalCliMethod(),
      implementation = ::deleteExternalCli
    ))
      .addMethod(bidiStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getAttachToExternalCliMethod(),
      implementation = ::attachToExternalCli
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getLogLevelMethod(),
      implementation = ::logLevel
    ))
      .addMethod(serverStreamingServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getWatchChangesMethod(),
      implementation = ::watchChanges
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getAddWatchRootsMethod(),
      implementation = ::addWatchRoots
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = IjentGrpcGrpc.getUnwatchMethod(),
      implementation = ::unwatch
    )).build()
  }
}
