package com.intellij.platform.ijent.impl.proto

import io.grpc.Status.UNIMPLEMENTED
import io.grpc.StatusException
import io.grpc.kotlin.AbstractCoroutineServerImpl
import kotlinx.coroutines.flow.Flow

// Default server base class, where every gRPC method throws an UNIMPLEMENTED
// status unless a subclass overrides it.
object IjentGrpcGrpcKt {
  /**
   * Every method here is a stub that throws StatusException with UNIMPLEMENTED, which the
   * coroutine server layer turns into that status for the caller. A subclass overrides only the
   * calls it serves, and any call left alone fails for the client instead of hanging or returning
   * an empty message.
   */
  abstract class IjentGrpcCoroutineImplBase : AbstractCoroutineServerImpl() {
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
  }
}
