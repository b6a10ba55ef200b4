package com.intellij.platform.ijent.impl.proto

import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.MethodDescriptor
import io.grpc.ServiceDescriptor
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.StubFor
import kotlin.jvm.JvmStatic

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

  }

}
