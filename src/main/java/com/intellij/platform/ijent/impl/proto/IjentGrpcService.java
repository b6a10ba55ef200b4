/*
 * Holds the protobuf file descriptor for the ijent_grpc package and exposes descriptors and
 * field-accessor tables for three of its message types. A static initializer runs once, when the
 * class loads. It joins the serialized descriptor chunks and builds the FileDescriptor against
 * five dependency descriptors. It then looks up each message type by position and pairs it with an
 * accessor table of camel-case field names. Other classes read the package-private static fields
 * directly, so those fields hold values only once this class has been initialized.
 */
package com.intellij.platform.ijent.impl.proto;

/**
 * Final with a private constructor, so it is never instantiated and acts only as a holder of
 * static descriptor state.
 */
public final class IjentGrpcService {
  private IjentGrpcService() {}
  /**
   * The body is empty, so calling it leaves the given registry unchanged whatever it already
   * contains.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Full-registry overload that delegates to the lite overload. The cast is what selects the other
   * method: ExtensionRegistry extends ExtensionRegistryLite, so without the cast this call would
   * resolve to itself and recurse until the stack overflows.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each descriptor and accessor-table pair below is assigned exactly once in the static block.
   * The table maps the descriptor's fields to accessor methods by the names listed there, which
   * enables reflective access on GeneratedMessageV3 subclasses.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_IjentInfoResponse_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_IjentInfoResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_LogLevelRequest_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_LogLevelRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FindExeInPathRequest_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FindExeInPathRequest_fieldAccessorTable;

  /**
   * Calling a static method forces class initialization first, so once the initializer has
   * completed this returns the built descriptor rather than null.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, but written only by the static initializer.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor is split across several literals joined with +, which keeps each
    // string constant within the class-file size limit. internalBuildGeneratedFileFrom
    // concatenates the array elements in order. The chunks must therefore stay byte-for-byte
    // unchanged and in this sequence, or parsing fails or yields a different schema.
    String[] descriptorData = {
      "\n\026IjentGrpcService.proto\022\nijent_grpc\032\020File" +
      "System.proto\032\020Primitives.proto\032\017Process" +
      "es.proto\032\rTunnels.proto\032\021FileWatcher.pro" +
      "to\"|\n\021IjentInfoResponse\022\034\n\003pid\030\001 \001(\0132\017.i" +
      "jent_grpc.Pid\022\017\n\007version\030\002 \001(\t\022\024\n\farchit" +
      "ecture\030\003 \001(\t\022\020\n\010unix_uid\030\004 \001(\r\022\020\n\010unix_g" +
      "id\030\005 \001(\r\"\273\003\n\017LogLevelRequest\022)\n\013env_var_" +
      "log\030\002 \001(\0162\024.ijent_grpc.LogLevel\022&\n\010exec_" +
      "log\030\003 \001(\0162\024.ijent_grpc.LogLevel\022)\n\013ext_c" +
      "li_log\030\004 \001(\0162\024.ijent_grpc.LogLevel\022.\n\020fil" +
      "e_watcher_log\030\005 \001(\0162\024.ijent_grpc.LogLeve",
      "l\0221\n\023fs_file_content_log\030\007 \001(\0162\024.ijent_g" +
      "rpc.LogLevel\022$\n\006fs_log\030\006 \001(\0162\024.ijent_grp" +
      "c.LogLevel\022$\n\006global\030\001 \001(\0162\024.ijent_grpc." +
      "LogLevel\022&\n\010grpc_log\030\010 \001(\0162\024.ijent_grpc." +
      "LogLevel\022(\n\nhyperv_log\030\t \001(\0162\024.ijent_grp" +
      "c.LogLevel\022)\n\013tunnels_log\030\n \001(\0162\024.ijent_" +
      "grpc.LogLevel\"$\n\024FindExeInPathRequest\022\014\n" +
      "\004name\030\001 \001(\t**\n\010LogLevel\022\010\n\004info\020\000\022\t\n\005debu" +
      "g\020\001\022\t\n\005trace\020\0022\202\031\n\tIjentGrpc\022@\n\014Canonica" +
      "lize\022\020.ijent_grpc.Path\032\036.ijent_grpc.Cano",
      "nicalizeResult\022c\n\022CreateSymbolicLink\022%.i" +
      "jent_grpc.CreateSymbolicLinkRequest\032&.ij" +
      "ent_grpc.CreateSymbolicLinkResponse\022i\n\024C" +
      "reateTemporaryEntry\022\'.ijent_grpc.CreateT" +
      "emporaryEntryRequest\032(.ijent_grpc.Create" +
      "TemporaryEntryResponse\022<\n\022GetRootDirecto" +
      "ries\022\023.ijent_grpc.Nothing\032\021.ijent_grpc.Pa" +
      "ths\0224\n\013GetUserHome\022\023.ijent_grpc.Nothing\032" +
      "\020.ijent_grpc.Path\022T\n\rListDirectory\022 .ije" +
      "nt_grpc.ListDirectoryRequest\032!.ijent_grp",
      "c.ListDirectoryResponse\022]\n\026ListDirectoryW" +
      "ithAttrs\022 .ijent_grpc.ListDirectoryReque" +
      "st\032!.ijent_grpc.ListDirectoryResponse\0226\n" +
      "\020MakeAbsolutePath\022\020.ijent_grpc.Path\032\020.ije" +
      "nt_grpc.Path\022E\n\010SameFile\022\033.ijent_grpc.Sam" +
      "eFileRequest\032\034.ijent_grpc.SameFileRespon" +
      "se\0227\n\004Stat\022\027.ijent_grpc.StatRequest\032\026.ij" +
      "ent_grpc.StatResult\022Z\n\017CreateDirectory\022\"" +
      ".ijent_grpc.CreateDirectoryRequest\032#.ije" +
      "nt_grpc.CreateDirectoryResponse\022?\n\006Delet",
      "e\022\031.ijent_grpc.DeleteRequest\032\032.ijent_grpc" +
      ".DeleteResponse\0229\n\004Copy\022\027.ijent_grpc.Cop" +
      "yRequest\032\030.ijent_grpc.CopyResponse\022>\n\tMo" +
      "veEntry\022\027.ijent_grpc.MoveRequest\032\030.ijent" +
      "_grpc.MoveResponse\022]\n\020ChangeAttributes\022#" +
      ".ijent_grpc.ChangeAttributesRequest\032$.ij" +
      "ent_grpc.ChangeAttributesResponse\022L\n\rFil" +
      "eStoreInfo\022\034.ijent_grpc.FileStoreRequest" +
      "\032\035.ijent_grpc.FileStoreResponse\022U\n\rWalkD" +
      "irectory\022 .ijent_grpc.WalkDirectoryReque",
      "st\032 .ijent_grpc.WalkDirectoryMessage0\001\022H" +
      "\n\tCloseFile\022\034.ijent_grpc.CloseFileRequest" +
      "\032\035.ijent_grpc.CloseFileResponse\022E\n\010OpenFi" +
      "le\022\033.ijent_grpc.OpenFileRequest\032\034.ijent_" +
      "grpc.OpenFileResponse\0229\n\004Read\022\027.ijent_grp" +
      "c.ReadRequest\032\030.ijent_grpc.ReadResponse\022" +
      "9\n\004Seek\022\027.ijent_grpc.SeekRequest\032\030.ijent_" +
      "grpc.SeekResponse\022<\n\005Write\022\030.ijent_grpc.W" +
      "riteRequest\032\031.ijent_grpc.WriteResponse\022E\n" +
      "\010Truncate\022\033.ijent_grpc.TruncateRequest\032\034",
      ".ijent_grpc.TruncateResponse\0228\n\020Interrupt" +
      "Process\022\017.ijent_grpc.Pid\032\023.ijent_grpc.Not" +
      "hing\0223\n\013KillProcess\022\017.ijent_grpc.Pid\032\023.ij" +
      "ent_grpc.Nothing\022H\n\tResizePty\022\034.ijent_grp" +
      "c.ResizePtyRequest\032\035.ijent_grpc.ResizePt" +
      "yResponse\022P\n\014StartProcess\022\034.ijent_grpc.Me" +
      "ssageToProcess\032\036.ijent_grpc.MessageFromP" +
      "rocess(\0010\001\022N\n\023AttachProcessStdout\022\017.ijent" +
      "_grpc.Pid\032$.ijent_grpc.MessageFromProces" +
      "sStream0\001\022N\n\023AttachProcessStderr\022\017.ijent",
      "_grpc.Pid\032$.ijent_grpc.MessageFromProces" +
      "sStream0\001\0228\n\020TerminateProcess\022\017.ijent_gr" +
      "pc.Pid\032\023.ijent_grpc.Nothing\022]\n\022ListenOnU" +
      "nixSocket\022 .ijent_grpc.ListenOnUnixSocke" +
      "tIn\032!.ijent_grpc.ListenOnUnixSocketOut(\001" +
      "0\001\022M\n\020ForwardLocalPort\022\031.ijent_grpc.Clie" +
      "ntRequest\032\032.ijent_grpc.ClientResponse(\0010" +
      "\001\022N\n\021ForwardRemotePort\022\031.ijent_grpc.Serv" +
      "erRequest\032\032.ijent_grpc.ServerResponse(\0010" +
      "\001\022?\n\tIjentInfo\022\023.ijent_grpc.Nothing\032\035.ije",
      "nt_grpc.IjentInfoResponse\022Z\n\017GetEnvVaria" +
      "bles\022\".ijent_grpc.GetEnvVariablesRequest" +
      "\032#.ijent_grpc.GetEnvVariablesResponse\022D\n\r" +
      "FindExeInPath\022 .ijent_grpc.FindExeInPath" +
      "Request\032\021.ijent_grpc.Paths\022b\n\021CreateExter" +
      "nalCli\022$.ijent_grpc.CreateExternalCliReq" +
      "uest\032%.ijent_grpc.CreateExternalCliRespo" +
      "nse0\001\022L\n\021DeleteExternalCli\022\020.ijent_grpc.P" +
      "ath\032%.ijent_grpc.DeleteExternalCliRespons" +
      "e\022_\n\023AttachToExternalCli\022 .ijent_grpc.Me",
      "ssageToExternalCli\032\".ijent_grpc.MessageF" +
      "romExternalCli(\0010\001\022<\n\010LogLevel\022\033.ijent_g" +
      "rpc.LogLevelRequest\032\023.ijent_grpc.Nothing" +
      "\022=\n\014WatchChanges\022\023.ijent_grpc.Nothing\032\026.i" +
      "jent_grpc.WatchEvent0\001\022B\n\rAddWatchRoots\022" +
      "\030.ijent_grpc.WatchRequest\032\027.ijent_grpc.W" +
      "atchResult\022@\n\007Unwatch\022\032.ijent_grpc.Unwat" +
      "chRequest\032\031.ijent_grpc.UnwatchResultB<\n&c" +
      "om.intellij.platform.ijent.impl.protoB\020I" +
      "jentGrpcServiceP\001b\006proto3"
    };
    // Builds the FileDescriptor and resolves type references in the data against the five listed
    // dependencies. Each dependency's getDescriptor call initializes that class first. If a
    // required dependency were dropped from this array, its referenced types could not be resolved
    // and the build would throw.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          FileSystem.getDescriptor(),
          Primitives.getDescriptor(),
          Processes.getDescriptor(),
          Tunnels.getDescriptor(),
          FileWatcher.getDescriptor(),
        });
    // Message types are indexed in the order they are declared in the serialized data, so index 0
    // must be the info-response message. If the messages in the data are reordered without
    // updating these indices, the wrong descriptor is bound to each field.
    internal_static_ijent_grpc_IjentInfoResponse_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // FieldAccessorTable uses these camel-case names to locate accessors such as getPid or
    // getUnixUid on the message class. The array needs one name per descriptor field, five here,
    // and a misspelled name fails when the accessors are resolved.
    internal_static_ijent_grpc_IjentInfoResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_IjentInfoResponse_descriptor,
        new String[] { "Pid", "Version", "Architecture", "UnixUid", "UnixGid", });
    // Index 1 is the second declared message, the log-level request.
    internal_static_ijent_grpc_LogLevelRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Ten names, one per log-level field, each resolving to accessors such as getEnvVarLog or
    // getTunnelsLog on the request class.
    internal_static_ijent_grpc_LogLevelRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_LogLevelRequest_descriptor,
        new String[] { "EnvVarLog", "ExecLog", "ExtCliLog", "FileWatcherLog", "FsFileContentLog", "FsLog", "Global", "GrpcLog", "HypervLog", "TunnelsLog", });
    // Index 2 is the third declared message, the executable-lookup request.
    internal_static_ijent_grpc_FindExeInPathRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // A single field, so the table holds only the Name accessors.
    internal_static_ijent_grpc_FindExeInPathRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FindExeInPathRequest_descriptor,
        new String[] { "Name", });
    // Touches each dependency descriptor again after the accessor tables are built. These calls
    // only ensure that each dependency class has finished static initialization, which the
    // dependency array above already triggered.
    FileSystem.getDescriptor();
    Primitives.getDescriptor();
    Processes.getDescriptor();
    Tunnels.getDescriptor();
    FileWatcher.getDescriptor();
  }


}
