/*
 * Builds, once per class load, the protobuf file descriptor for the ijent_grpc file-system
 * messages and a reflection table for each of its 48 top-level message types. The static
 * initializer first turns the serialized descriptor data into a FileDescriptor, together with the
 * descriptors of Primitives and the standard Empty type that it depends on. Until that step
 * finishes, getDescriptor() returns null. The initializer then walks the message types by index,
 * stores each Descriptor in a static final field, and pairs it with a FieldAccessorTable of
 * camel-case field and oneof names. getDescriptor() is the public way in, and the
 * extension-registration methods add nothing to a registry.
 */
package com.intellij.platform.ijent.impl.proto;

/**
 * Never instantiated, because all of its state is static. The JVM runs the static block once, on
 * first use of any static member and under its class-initialization lock, so other threads only
 * ever see the fully assigned fields.
 */
public final class FileSystem {
  /**
   * Private, so no instance can be created; the class only carries static descriptor state.
   */
  private FileSystem() {
  }
  /**
   * Leaves the registry unchanged because the body is empty. The parameter is never read, so any
   * registry is accepted, a null one included, and nothing happens.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry is a subclass of ExtensionRegistryLite, so this overload takes the full
   * registry and hands it to the Lite variant.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast is what makes overload resolution pick the Lite method; without it the call would
    // bind to this same method and recurse until the stack overflows.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor of message type 0. Like every descriptor and table field below, it is a blank
   * static final, so the static block must assign it exactly once, or the class does not compile.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CanonicalizeResult_descriptor;
  /**
   * Reflection table for the same message. The library derives accessor names from the camel-case
   * names it holds (for example, CanonicalPath gives getCanonicalPath), and it binds them to the
   * message and builder classes when the table is first used for a class.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CanonicalizeResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CreateSymbolicLinkRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CreateSymbolicLinkRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CreateSymbolicLinkResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CreateSymbolicLinkResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CreateTemporaryEntryRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CreateTemporaryEntryRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CreateTemporaryEntryResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CreateTemporaryEntryResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CloseFileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CloseFileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CloseFileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CloseFileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ErrnoMessageWithPath_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ErrnoMessageWithPath_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_PosixPermissions_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_PosixPermissions_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WindowsPermissions_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WindowsPermissions_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FileInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FileInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_TimeFromEpoch_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_TimeFromEpoch_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FileInfoAndName_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FileInfoAndName_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ListDirectoryRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ListDirectoryRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ListDirectoryResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ListDirectoryResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FileStoreRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FileStoreRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FileStoreInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FileStoreInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FileStoreResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FileStoreResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_OpenFileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_OpenFileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WriteRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WriteRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WriteResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WriteResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ChangeAttributesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ChangeAttributesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ChangeAttributesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ChangeAttributesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CreateDirectoryRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CreateDirectoryRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CreateDirectoryResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CreateDirectoryResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CopyRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CopyRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_CopyResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_CopyResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_DeleteRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_DeleteRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_DeleteResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_DeleteResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_MoveRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_MoveRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_MoveResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_MoveResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_OpenFileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_OpenFileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_Paths_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_Paths_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ReadRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ReadRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_ReadResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_ReadResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_SameFileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_SameFileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_SameFileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_SameFileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_SeekRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_SeekRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_SeekResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_SeekResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_StatRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_StatRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_FileAsPath_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_FileAsPath_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_StatResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_StatResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_TruncateRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_TruncateRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_TruncateResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_TruncateResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WalkDirectoryOptions_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WalkDirectoryOptions_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WalkDirectoryRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WalkDirectoryRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WalkDirectoryEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WalkDirectoryEntry_fieldAccessorTable;
  /**
   * Last descriptor/table pair. Adding a message type to the schema needs a new pair of fields
   * like these and a matching pair of assignments at the next index in the static block.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ijent_grpc_WalkDirectoryMessage_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ijent_grpc_WalkDirectoryMessage_fieldAccessorTable;

  /**
   * Returns the descriptor built in the static block. Outside callers can only reach this after
   * class initialization has finished, so they get the built value. Inside the static block, a
   * call made before the assignment would return null, which is why every index lookup follows the
   * build step.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Written only in the static block and read only through getDescriptor(); it holds null until
   * the build step assigns it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor of the schema, held as Java string literals. The compiler joins the
    // concatenated literals into one constant, so the array has a single element. Each char, octal
    // escapes included, stands for one byte value from 0 to 255, and the library reads it back
    // that way. The content is a binary encoding, so changing any character changes its structure,
    // and the indices and name lists below must stay in step with the schema it encodes.
    String[] descriptorData = {
      "\n\020FileSystem.proto\022\nijent_grpc\032\020Primiti" +
      "ves.proto\032\033google/protobuf/empty.proto\"\261\002" +
      "\n\022CanonicalizeResult\022*\n\016canonical_path\030\001 " +
      "\001(\0132\020.ijent_grpc.PathH\000\0223\n\021permission_de" +
      "nied\030\002 \001(\0132\026.google.protobuf.EmptyH\000\0225\n\023" +
      "path_does_not_exist\030\003 \001(\0132\026.google.proto" +
      "buf.EmptyH\000\0227\n\025part_is_not_directory\030\004 \001" +
      "(\0132\026.google.protobuf.EmptyH\000\022/\n\rname_too" +
      "_long\030\005 \001(\0132\026.google.protobuf.EmptyH\000\022\017\n" +
      "\005other\030\006 \001(\tH\000B\010\n\006result\"]\n\031CreateSymbol" +
      "icLinkRequest\022 \n\006target\030\001 \001(\0132\020.ijent_gr" +
      "pc.Path\022\036\n\004link\030\002 \001(\0132\020.ijent_grpc.Path\"" +
      "\312\002\n\032CreateSymbolicLinkResponse\022)\n\007succes" +
      "s\030\001 \001(\0132\026.google.protobuf.EmptyH\000\0226\n\024err" +
      "or_does_not_exist\030\002 \001(\0132\026.google.protobu" +
      "f.EmptyH\000\0226\n\024error_already_exists\030\003 \001(\0132\026" +
      ".google.protobuf.EmptyH\000\0225\n\023error_not_dir" +
      "ectory\030\004 \001(\0132\026.google.protobuf.EmptyH\000\0229\n" +
      "\027error_permission_denied\030\005 \001(\0132\026.google.p" +
      "rotobuf.EmptyH\000\022\025\n\013error_other\030\006 \001(\tH\000B\010" +
      "\n\006result\"\227\001\n\033CreateTemporaryEntryRequest\022" +
      "\016\n\006prefix\030\001 \001(\t\022\016\n\006suffix\030\002 \001(\t\022\026\n\016delete" +
      "_on_exit\030\003 \001(\010\022*\n\020parent_directory\030\004 \001(\013" +
      "2\020.ijent_grpc.Path\022\024\n\014is_directory\030\005 \001(\010\"" +
      "\352\001\n\034CreateTemporaryEntryResponse\022(\n\014succe" +
      "ss_path\030\001 \001(\0132\020.ijent_grpc.PathH\000\022/\n\023err" +
      "or_not_directory\030\002 \001(\0132\020.ijent_grpc.Path" +
      "H\000\0223\n\027error_permission_denied\030\003 \001(\0132\020.ije" +
      "nt_grpc.PathH\000\0220\n\013error_other\030\004 \001(\0132\031.ij" +
      "ent_grpc.ErrorWithPathH\000B\010\n\006result\"*\n\020Cl" +
      "oseFileRequest\022\026\n\016opened_file_id\030\001 \001(\004\"A\n" +
      "\021CloseFileResponse\022\032\n\rerror_message\030\001 \001(" +
      "\tH\000\210\001\001B\020\n\016_error_message\"_\n\024ErrnoMessage" +
      "WithPath\022\'\n\005error\030\001 \001(\0132\030.ijent_grpc.Errn" +
      "oMessage\022\036\n\004path\030\002 \001(\0132\020.ijent_grpc.Path" +
      "\":\n\020PosixPermissions\022\013\n\003uid\030\001 \001(\r\022\013\n\003gid" +
      "\030\002 \001(\r\022\014\n\004mask\030\003 \001(\r\"D\n\022WindowsPermissio" +
      "ns\022\027\n\017file_attributes\030\001 \001(\r\022\025\n\raccess_ri" +
      "ghts\030\002 \001(\r\"\345\004\n\010FileInfo\022\"\n\004type\030\002 \001(\0162\024." +
      "ijent_grpc.FileType\022+\n\014symlink_path\030\003 \001(" +
      "\0132\020.ijent_grpc.PathH\001\210\001\001\022\014\n\004size\030\004 \001(\004\0229" +
      "\n\021permissions_posix\030\005 \001(\0132\034.ijent_grpc.P" +
      "osixPermissionsH\000\022=\n\023permissions_windows" +
      "\030\006 \001(\0132\036.ijent_grpc.WindowsPermissionsH\000" +
      "\022:\n\022last_modified_time\030\007 \001(\0132\031.ijent_grpc" +
      ".TimeFromEpochH\002\210\001\001\0228\n\020last_access_time\030" +
      "\010 \001(\0132\031.ijent_grpc.TimeFromEpochH\003\210\001\001\0225\n" +
      "\rcreation_time\030\t \001(\0132\031.ijent_grpc.TimeFr" +
      "omEpochH\004\210\001\001\022:\n\020case_sensitivity\030\n \001(\0162\033" +
      ".ijent_grpc.CaseSensitivityH\005\210\001\001\022\021\n\tinod" +
      "e_dev\030\013 \001(\004\022\021\n\tinode_ino\030\014 \001(\004B\r\n\013permis" +
      "sionsB\017\n\r_symlink_pathB\025\n\023_last_modified" +
      "_timeB\023\n\021_last_access_timeB\020\n\016_creation_t" +
      "imeB\023\n\021_case_sensitivity\"/\n\rTimeFromEpoc" +
      "h\022\017\n\007seconds\030\001 \001(\004\022\r\n\005nanos\030\002 \001(\r\"H\n\017Fil" +
      "eInfoAndName\022\014\n\004name\030\001 \001(\t\022\'\n\tfile_info\030" +
      "\002 \001(\0132\024.ijent_grpc.FileInfo\"i\n\024ListDirec" +
      "toryRequest\022\036\n\004path\030\001 \001(\0132\020.ijent_grpc.Pa" +
      "th\0221\n\016symlink_policy\030\002 \001(\0162\031.ijent_grpc.S" +
      "ymlinkPolicy\"\255\002\n\025ListDirectoryResponse\022\014" +
      "\n\004name\030\001 \003(\t\022.\n\tfile_info\030\002 \003(\0132\033.ijent_" +
      "grpc.FileInfoAndName\022)\n\nerror_path\030\003 \001(\013" +
      "2\020.ijent_grpc.PathH\001\210\001\001\022\032\n\rerror_message" +
      "\030\004 \001(\tH\002\210\001\001\022\036\n\024error_does_not_exist\030\005 \001(\010" +
      "H\000\022!\n\027error_permission_denied\030\006 \001(\010H\000\022\035\n" +
      "\023error_not_directory\030\007 \001(\010H\000B\014\n\nerror_ty" +
      "peB\r\n\013_error_pathB\020\n\016_error_message\"2\n\020Fi" +
      "leStoreRequest\022\036\n\004path\030\001 \001(\0132\020.ijent_grp" +
      "c.Path\"=\n\rFileStoreInfo\022\023\n\013total_space\030\001" +
      " \001(\004\022\027\n\017available_space\030\002 \001(\004\"\364\001\n\021FileS" +
      "toreResponse\022,\n\007success\030\001 \001(\0132\031.ijent_gr" +
      "pc.FileStoreInfoH\000\0220\n\016does_not_exist\030\002 \001(" +
      "\0132\026.google.protobuf.EmptyH\000\022/\n\rname_too_" +
      "long\030\003 \001(\0132\026.google.protobuf.EmptyH\000\0223\n\021p" +
      "ermission_denied\030\004 \001(\0132\026.google.protobuf" +
      ".EmptyH\000\022\017\n\005other\030\005 \001(\tH\000B\010\n\006result\"\361\002\n\017O" +
      "penFileRequest\022\036\n\004path\030\001 \001(\0132\020.ijent_grpc" +
      ".Path\022\r\n\005write\030\002 \001(\010\022\014\n\004read\030\003 \001(\010\022\016\n\006app" +
      "end\030\004 \001(\010\022\020\n\010truncate\030\005 \001(\010\0227\n\017creation_" +
      "policy\030\006 \001(\0162\036.ijent_grpc.FileCreationPo" +
      "licy\022\035\n\020read_first_bytes\030\007 \001(\rH\000\210\001\001\022#\n\026pe" +
      "rmit_special_channel\030\010 \001(\010H\001\210\001\001\022-\n closeI" +
      "mmediatelyIfFileBiggerThan\030\t \001(\004H\002\210\001\001B\023\n\021" +
      "_read_first_bytesB\031\n\027_permit_special_chan" +
      "nelB#\n!_closeImmediatelyIfFileBiggerThan\"" +
      "\201\001\n\014WriteRequest\022\026\n\016opened_file_id\030\001 \001(\004" +
      "\022\016\n\004data\030\002 \001(\014H\000\022\024\n\nspecial_id\030\004 \001(\004H\000\022\025\n" +
      "\010position\030\003 \001(\004H\001\210\001\001B\017\n\rmaybe_specialB\013\n\t" +
      "_position\"\266\002\n\rWriteResponse\022\027\n\rbytes_wri" +
      "tten\030\001 \001(\rH\000\022.\n\017file_not_opened\030\002 \001(\0132\023.i" +
      "jent_grpc.NothingH\000\0222\n\023disk_quota_exceeded" +
      "\030\003 \001(\0132\023.ijent_grpc.NothingH\000\0221\n\022file_si" +
      "ze_exceeded\030\004 \001(\0132\023.ijent_grpc.NothingH\000\022" +
      ",\n\rno_space_left\030\005 \001(\0132\023.ijent_grpc.Noth" +
      "ingH\000\022,\n\rinvalid_value\030\006 \001(\0132\023.ijent_grpc" +
      ".NothingH\000\022\017\n\005other\030\007 \001(\tH\000B\010\n\006result\"\243" +
      "\002\n\027ChangeAttributesRequest\022\036\n\004path\030\001 \001(\013" +
      "2\020.ijent_grpc.Path\0223\n\013access_time\030\003 \001(\0132" +
      "\031.ijent_grpc.TimeFromEpochH\000\210\001\001\0229\n\021modif" +
      "ication_time\030\004 \001(\0132\031.ijent_grpc.TimeFrom" +
      "EpochH\001\210\001\001\022<\n\021posix_permissions\030\005 \001(\0132\034." +
      "ijent_grpc.PosixPermissionsH\002\210\001\001B\016\n\014_a" +
      "ccess_timeB\024\n\022_modification_timeB\024\n\022_pos" +
      "ix_permissions\"\373\001\n\030ChangeAttributesRespo" +
      "nse\022,\n\nsuccessful\030\001 \001(\0132\026.google.protobu" +
      "f.EmptyH\000\0223\n\021permission_denied\030\002 \001(\0132\026.go" +
      "ogle.protobuf.EmptyH\000\022/\n\rname_too_long\030\003" +
      " \001(\0132\026.google.protobuf.EmptyH\000\0220\n\016does_n" +
      "ot_exist\030\004 \001(\0132\026.google.protobuf.EmptyH\000\022" +
      "\017\n\005other\030\005 \001(\tH\000B\010\n\006result\"<\n\026CreateDirec" +
      "toryRequest\022\"\n\010dir_path\030\001 \001(\0132\020.ijent_gr" +
      "pc.Path\"\251\002\n\027CreateDirectoryResponse\022)\n\ns" +
      "uccessful\030\001 \001(\0132\023.ijent_grpc.NothingH\000\0221\n" +
      "\022dir_already_exists\030\002 \001(\0132\023.ijent_grpc.No" +
      "thingH\000\0222\n\023file_already_exists\030\003 \001(\0132\023.ij" +
      "ent_grpc.NothingH\000\022/\n\020parent_not_found\030\004 " +
      "\001(\0132\023.ijent_grpc.NothingH\000\0220\n\021permission_" +
      "denied\030\005 \001(\0132\023.ijent_grpc.NothingH\000\022\017\n\005ot" +
      "her\030\006 \001(\tH\000B\010\n\006result\"\255\001\n\013CopyRequest\022 \n" +
      "\006source\030\001 \001(\0132\020.ijent_grpc.Path\022 \n\006targe" +
      "t\030\002 \001(\0132\020.ijent_grpc.Path\022\030\n\020replace_exi" +
      "sting\030\003 \001(\010\022*\n\"copy_directory_content_re" +
      "cursively\030\004 \001(\010\022\024\n\014follow_links\030\005 \001(\010\"\367\003" +
      "\n\014CopyResponse\022)\n\nsuccessful\030\001 \001(\0132\023.ije" +
      "nt_grpc.NothingH\000\0224\n\025source_does_not_exi" +
      "st\030\002 \001(\0132\023.ijent_grpc.NothingH\000\0220\n\021permi" +
      "ssion_denied\030\003 \001(\0132\023.ijent_grpc.NothingH" +
      "\000\022/\n\020not_enough_space\030\004 \001(\0132\023.ijent_grpc." +
      "NothingH\000\0229\n\032internal_file_system_error\030\006" +
      " \001(\0132\023.ijent_grpc.NothingH\000\022,\n\rname_too_" +
      "long\030\007 \001(\0132\023.ijent_grpc.NothingH\000\0224\n\025read" +
      "_only_file_system\030\010 \001(\0132\023.ijent_grpc.Not" +
      "hingH\000\0224\n\025target_already_exists\030\t \001(\0132\023.i" +
      "jent_grpc.NothingH\000\0223\n\024target_dir_not_em" +
      "pty\030\n \001(\0132\023.ijent_grpc.NothingH\000\022\017\n\005other" +
      "\030\013 \001(\tH\000B\010\n\006result\"B\n\rDeleteRequest\022\036\n\004p" +
      "ath\030\001 \001(\0132\020.ijent_grpc.Path\022\021\n\trecursive\030" +
      "\002 \001(\010\"\244\002\n\016DeleteResponse\022,\n\nsuccessful\030\001" +
      " \001(\0132\026.google.protobuf.EmptyH\000\0220\n\016does_n" +
      "ot_exist\030\002 \001(\0132\026.google.protobuf.EmptyH\000\022" +
      "/\n\rdir_not_empty\030\003 \001(\0132\026.google.protobuf." +
      "EmptyH\000\0223\n\021permission_denied\030\004 \001(\0132\026.goog" +
      "le.protobuf.EmptyH\000\0221\n\017unresolved_link\030\005 " +
      "\001(\0132\026.google.protobuf.EmptyH\000\022\017\n\005other\030\006" +
      " \001(\tH\000B\010\n\006result\"\230\002\n\013MoveRequest\022 \n\006sourc" +
      "e\030\001 \001(\0132\020.ijent_grpc.Path\022 \n\006target\030\002 \001(" +
      "\0132\020.ijent_grpc.Path\022-\n\016do_not_replace\030\004 \001" +
      "(\0132\023.ijent_grpc.NothingH\000\0229\n\032do_not_repla" +
      "ce_directories\030\005 \001(\0132\023.ijent_grpc.Nothing" +
      "H\000\0221\n\022replace_everything\030\006 \001(\0132\023.ijent_gr" +
      "pc.NothingH\000\022\024\n\014follow_links\030\007 \001(\010B\022\n\020rep" +
      "lace_existing\"\245\003\n\014MoveResponse\022)\n\nsuccess" +
      "ful\030\001 \001(\0132\023.ijent_grpc.NothingH\000\022,\n\rdoes" +
      "_not_exit\030\002 \001(\0132\023.ijent_grpc.NothingH\000\0220\n" +
      "\021permission_denied\030\003 \001(\0132\023.ijent_grpc.Not" +
      "hingH\000\022,\n\rtarget_exists\030\004 \001(\0132\023.ijent_grp" +
      "c.NothingH\000\022,\n\rname_too_long\030\005 \001(\0132\023.ije" +
      "nt_grpc.NothingH\000\0224\n\025read_only_file_syste" +
      "m\030\006 \001(\0132\023.ijent_grpc.NothingH\000\0220\n\021file_sy" +
      "stem_error\030\007 \001(\0132\023.ijent_grpc.NothingH\000\022+" +
      "\n\014is_directory\030\010 \001(\0132\023.ijent_grpc.Nothing" +
      "H\000\022\017\n\005other\030\t \001(\tH\000B\010\n\006result\"\222\004\n\020OpenFil" +
      "eResponse\022\033\n\016opened_file_id\030\001 \001(\004H\001\210\001\001\022)\n" +
      "\nerror_path\030\002 \001(\0132\020.ijent_grpc.PathH\002\210\001\001" +
      "\022\032\n\rerror_message\030\003 \001(\tH\003\210\001\001\022\036\n\024error_do" +
      "es_not_exist\030\004 \001(\010H\000\022!\n\027error_permission_" +
      "denied\030\005 \001(\010H\000\022\035\n\023error_not_directory\030\006 " +
      "\001(\010H\000\022\030\n\016error_not_file\030\007 \001(\010H\000\022\036\n\024error_" +
      "already_exists\030\010 \001(\010H\000\022*\n error_bigger_t" +
      "han_requested_size\030\013 \001(\010H\000\0227\n\020first_data" +
      "_chunk\030\t \001(\0132\030.ijent_grpc.ReadResponseH\004\210" +
      "\001\001\022%\n\030first_data_chunk_is_last\030\n \001(\010H\005\210\001" +
      "\001B\014\n\nerror_typeB\021\n\017_opened_file_idB\r\n\013_er" +
      "ror_pathB\020\n\016_error_messageB\023\n\021_first_data" +
      "_chunkB\033\n\031_first_data_chunk_is_last\"\'\n\005Pa" +
      "ths\022\036\n\004path\030\001 \003(\0132\020.ijent_grpc.Path\"w\n\013Re" +
      "adRequest\022\026\n\016opened_file_id\030\001 \001(\004\022\014\n\004size" +
      "\030\002 \001(\r\022\025\n\010position\030\003 \001(\004H\000\210\001\001\022\036\n\026permit_sp" +
      "ecial_channel\030\004 \001(\010B\013\n\t_position\"\255\001\n\014Read" +
      "Response\022\016\n\004data\030\001 \001(\014H\000\022\024\n\nspecial_id\030\005" +
      " \001(\004H\000\022.\n\017file_not_opened\030\002 \001(\0132\023.ijent_g" +
      "rpc.NothingH\000\022,\n\rinvalid_value\030\003 \001(\0132\023.i" +
      "jent_grpc.NothingH\000\022\017\n\005other\030\004 \001(\tH\000B\010\n" +
      "\006result\"S\n\017SameFileRequest\022\037\n\005path1\030\001 \001(\013" +
      "2\020.ijent_grpc.Path\022\037\n\005path2\030\002 \001(\0132\020.ijen" +
      "t_grpc.Path\"\377\001\n\020SameFileResponse\022\022\n\bare_s" +
      "ame\030\001 \001(\010H\000\022-\n\021permission_denied\030\002 \001(\0132\020" +
      ".ijent_grpc.PathH\000\022/\n\023path_does_not_exist" +
      "\030\003 \001(\0132\020.ijent_grpc.PathH\000\0221\n\025part_is_not" +
      "_directory\030\004 \001(\0132\020.ijent_grpc.PathH\000\022)\n\r" +
      "name_too_long\030\005 \001(\0132\020.ijent_grpc.PathH\000\022\017" +
      "\n\005other\030\006 \001(\tH\000B\010\n\006result\"]\n\013SeekRequest\022" +
      "\026\n\016opened_file_id\030\001 \001(\004\022\016\n\006offset\030\002 \001(\003\022&" +
      "\n\006whence\030\003 \001(\0162\026.ijent_grpc.SeekWhence\"\206\001" +
      "\n\014SeekResponse\022\022\n\010position\030\001 \001(\004H\000\022.\n\017fi" +
      "le_not_opened\030\002 \001(\0132\023.ijent_grpc.Nothing" +
      "H\000\022\027\n\rinvalid_value\030\003 \001(\tH\000\022\017\n\005other\030\004 \001(" +
      "\tH\000B\010\n\006result\"\\\n\013StatRequest\022&\n\004path\030\001 \001" +
      "(\0132\026.ijent_grpc.FileAsPathH\000\022\030\n\016opened_f" +
      "ile_id\030\002 \001(\004H\000B\013\n\tfile_kind\"_\n\nFileAsPath" +
      "\022\036\n\004path\030\001 \001(\0132\020.ijent_grpc.Path\0221\n\016symli" +
      "nk_policy\030\002 \001(\0162\031.ijent_grpc.SymlinkPolic" +
      "y\"t\n\nStatResult\022)\n\tfile_info\030\001 \001(\0132\024.ije" +
      "nt_grpc.FileInfoH\000\0221\n\005error\030\002 \001(\0132 .ijen" +
      "t_grpc.ErrnoMessageWithPathH\000B\010\n\006result\"" +
      "9\n\017TruncateRequest\022\026\n\016opened_file_id\030\001 \001" +
      "(\004\022\016\n\006offset\030\002 \001(\004\"\341\001\n\020TruncateResponse\022" +
      ")\n\nsuccessful\030\001 \001(\0132\023.ijent_grpc.Nothing" +
      "H\000\022+\n\014unknown_file\030\002 \001(\0132\023.ijent_grpc.Not" +
      "hingH\000\022-\n\016offset_too_big\030\003 \001(\0132\023.ijent_gr" +
      "pc.NothingH\000\022+\n\014read_only_fs\030\004 \001(\0132\023.ijen" +
      "t_grpc.NothingH\000\022\017\n\005other\030\005 \001(\tH\000B\010\n\006res" +
      "ult\"\310\002\n\024WalkDirectoryOptions\022@\n\017traversal" +
      "_order\030\001 \001(\0162\'.ijent_grpc.WalkDirectoryT" +
      "raversalOrder\0228\n\013entry_order\030\002 \001(\0162#.ije" +
      "nt_grpc.WalkDirectoryEntryOrder\022\025\n\rread_" +
      "metadata\030\003 \001(\010\022\033\n\023yield_regular_files\030\004 " +
      "\001(\010\022\026\n\016yield_symlinks\030\005 \001(\010\022\031\n\021yield_dir" +
      "ectories\030\006 \001(\010\022\036\n\026yield_other_file_types" +
      "\030\007 \001(\010\022\032\n\022file_contents_hash\030\010 \001(\010\022\021\n\tma" +
      "x_depth\030\t \001(\003\"i\n\024WalkDirectoryRequest\022\036\n\004" +
      "path\030\001 \001(\0132\020.ijent_grpc.Path\0221\n\007options\030" +
      "\002 \001(\0132 .ijent_grpc.WalkDirectoryOptions\"\213" +
      "\004\n\022WalkDirectoryEntry\022\'\n\tfile_type\030\001 \001(\016" +
      "2\024.ijent_grpc.FileType\0229\n\021permissions_pos" +
      "ix\030\002 \001(\0132\034.ijent_grpc.PosixPermissionsH\000" +
      "\022=\n\023permissions_windows\030\003 \001(\0132\036.ijent_grp" +
      "c.WindowsPermissionsH\000\022:\n\022last_modified_t" +
      "ime\030\004 \001(\0132\031.ijent_grpc.TimeFromEpochH\001\210\001\001" +
      "\0228\n\020last_access_time\030\005 \001(\0132\031.ijent_grpc.T" +
      "imeFromEpochH\002\210\001\001\0225\n\rcreation_time\030\006 \001(\013" +
      "2\031.ijent_grpc.TimeFromEpochH\003\210\001\001\022+\n\014symli" +
      "nk_path\030\007 \001(\0132\020.ijent_grpc.PathH\004\210\001\001\022\021\n\004" +
      "hash\030\010 \001(\004H\005\210\001\001B\r\n\013permissionsB\025\n\023_last_m" +
      "odified_timeB\023\n\021_last_access_timeB\020\n\016_cre" +
      "ation_timeB\017\n\r_symlink_pathB\007\n\005_hash\"\355\001\n" +
      "\024WalkDirectoryMessage\022\036\n\004path\030\001 \001(\0132\020.ijen" +
      "t_grpc.Path\022.\n\004item\030\002 \001(\0132\036.ijent_grpc.Wa" +
      "lkDirectoryEntryH\000\0223\n\021permission_denied\030\003" +
      " \001(\0132\026.google.protobuf.EmptyH\000\0225\n\023path_do" +
      "es_not_exist\030\004 \001(\0132\026.google.protobuf.Empt" +
      "yH\000\022\017\n\005other\030\005 \001(\tH\000B\010\n\006result*>\n\010FileTyp" +
      "e\022\t\n\005OTHER\020\000\022\r\n\tDIRECTORY\020\001\022\013\n\007REGULAR\020\002" +
      "\022\013\n\007SYMLINK\020\003*1\n\017CaseSensitivity\022\r\n\tSENS" +
      "ITIVE\020\000\022\017\n\013INSENSITIVE\020\001*O\n\022FileCreation" +
      "Policy\022\020\n\014ALLOW_CREATE\020\000\022\017\n\013ONLY_CREATE\020" +
      "\001\022\026\n\022ONLY_OPEN_EXISTING\020\002*-\n\nSeekWhence\022\t" +
      "\n\005START\020\000\022\013\n\007CURRENT\020\001\022\007\n\003END\020\002*M\n\rSymlin" +
      "kPolicy\022\022\n\016DO_NOT_RESOLVE\020\000\022\020\n\014JUST_RESO" +
      "LVE\020\001\022\026\n\022RESOLVE_AND_FOLLOW\020\002*/\n\033WalkDir" +
      "ectoryTraversalOrder\022\007\n\003DFS\020\000\022\007\n\003BFS\020\001*7\n" +
      "\027WalkDirectoryEntryOrder\022\n\n\006RANDOM\020\000\022\020\n\014A" +
      "LPHABETICAL\020\001B*\n&com.intellij.platform.i" +
      "jent.impl.protoP\001b\006proto3"
    };
    // Parses the data and links it to the two dependency descriptors; calling their
    // getDescriptor() here also makes those classes initialize first. Names that the data uses but
    // does not define, such as ijent_grpc.Path or google.protobuf.Empty, resolve through these
    // dependencies. Any exception thrown here escapes the static block, so the class fails to
    // initialize and every later use of it throws.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.intellij.platform.ijent.impl.proto.Primitives.getDescriptor(),
          com.google.protobuf.EmptyProto.getDescriptor(),
        });
    // Index 0 of getMessageTypes(), which lists top-level messages in their declaration order.
    // Every index below must match that order, so inserting a message into the schema shifts each
    // later index by one.
    internal_static_ijent_grpc_CanonicalizeResult_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Seven names: six alternatives from CanonicalPath to Other, then Result, the oneof that holds
    // at most one of them. The array must supply a name for each field in descriptor order and
    // then one for each oneof. Here that is 6 + 1 = 7 entries, and the library looks up oneof k at
    // position 6 + k.
    internal_static_ijent_grpc_CanonicalizeResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CanonicalizeResult_descriptor,
        new String[] { "CanonicalPath", "PermissionDenied", "PathDoesNotExist", "PartIsNotDirectory", "NameTooLong", "Other", "Result", });
    internal_static_ijent_grpc_CreateSymbolicLinkRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Target and Link are two plain fields with no oneof, so this table holds only field
    // accessors.
    internal_static_ijent_grpc_CreateSymbolicLinkRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CreateSymbolicLinkRequest_descriptor,
        new String[] { "Target", "Link", });
    internal_static_ijent_grpc_CreateSymbolicLinkResponse_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Six alternatives and then the Result oneof. Here the error cases carry an Error prefix,
    // unlike in CanonicalizeResult, so code that switches on the case must use this message's own
    // names.
    internal_static_ijent_grpc_CreateSymbolicLinkResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CreateSymbolicLinkResponse_descriptor,
        new String[] { "Success", "ErrorDoesNotExist", "ErrorAlreadyExists", "ErrorNotDirectory", "ErrorPermissionDenied", "ErrorOther", "Result", });
    internal_static_ijent_grpc_CreateTemporaryEntryRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Five plain fields and no oneof: Prefix, Suffix, DeleteOnExit, ParentDirectory and
    // IsDirectory.
    internal_static_ijent_grpc_CreateTemporaryEntryRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CreateTemporaryEntryRequest_descriptor,
        new String[] { "Prefix", "Suffix", "DeleteOnExit", "ParentDirectory", "IsDirectory", });
    internal_static_ijent_grpc_CreateTemporaryEntryResponse_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // SuccessPath and three error alternatives, closed by the Result oneof, so four fields plus
    // one oneof give the five names.
    internal_static_ijent_grpc_CreateTemporaryEntryResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CreateTemporaryEntryResponse_descriptor,
        new String[] { "SuccessPath", "ErrorNotDirectory", "ErrorPermissionDenied", "ErrorOther", "Result", });
    // Index 5. CloseFileRequest comes before OpenFileRequest (18) in this order, because the order
    // follows the schema's declarations rather than grouping requests with their responses.
    internal_static_ijent_grpc_CloseFileRequest_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // A single field, OpenedFileId. The read, write, seek, truncate and stat request tables below
    // list the same name, each under its own message.
    internal_static_ijent_grpc_CloseFileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CloseFileRequest_descriptor,
        new String[] { "OpenedFileId", });
    internal_static_ijent_grpc_CloseFileResponse_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // ErrorMessage appears twice, once as the field and once as the one-member oneof that gives an
    // optional proto3 field its presence, so hasErrorMessage() can tell an unset value from an
    // empty string. Dropping either entry would shift the oneof names out of line with the oneofs.
    internal_static_ijent_grpc_CloseFileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CloseFileResponse_descriptor,
        new String[] { "ErrorMessage", "ErrorMessage", });
    internal_static_ijent_grpc_ErrnoMessageWithPath_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Error and Path, two plain fields. StatResult (index 41) refers to this message type for its
    // Error alternative.
    internal_static_ijent_grpc_ErrnoMessageWithPath_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ErrnoMessageWithPath_descriptor,
        new String[] { "Error", "Path", });
    internal_static_ijent_grpc_PosixPermissions_descriptor =
      getDescriptor().getMessageTypes().get(8);
    // Uid, Gid and Mask are three plain fields, with no oneof entries.
    internal_static_ijent_grpc_PosixPermissions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_PosixPermissions_descriptor,
        new String[] { "Uid", "Gid", "Mask", });
    internal_static_ijent_grpc_WindowsPermissions_descriptor =
      getDescriptor().getMessageTypes().get(9);
    // FileAttributes and AccessRights, two plain fields.
    internal_static_ijent_grpc_WindowsPermissions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WindowsPermissions_descriptor,
        new String[] { "FileAttributes", "AccessRights", });
    // Index 10, the FileInfo type that FileInfoAndName and StatResult name for their FileInfo
    // fields.
    internal_static_ijent_grpc_FileInfo_descriptor =
      getDescriptor().getMessageTypes().get(10);
    // Seventeen names: eleven fields from Type to InodeIno, then six oneofs. Permissions is a
    // oneof with no field of the same name; the other five repeat optional field names as their
    // one-member oneofs. For example, position 12 (counting from 0) is SymlinkPath, which is read
    // as oneof 1 because 12 minus the 11 fields gives 1.
    internal_static_ijent_grpc_FileInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FileInfo_descriptor,
        new String[] { "Type", "SymlinkPath", "Size", "PermissionsPosix", "PermissionsWindows", "LastModifiedTime", "LastAccessTime", "CreationTime", "CaseSensitivity", "InodeDev", "InodeIno", "Permissions", "SymlinkPath", "LastModifiedTime", "LastAccessTime", "CreationTime", "CaseSensitivity", });
    internal_static_ijent_grpc_TimeFromEpoch_descriptor =
      getDescriptor().getMessageTypes().get(11);
    // Seconds and Nanos, two plain fields. This is the type that FileInfo, ChangeAttributesRequest
    // and WalkDirectoryEntry use for their time fields.
    internal_static_ijent_grpc_TimeFromEpoch_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_TimeFromEpoch_descriptor,
        new String[] { "Seconds", "Nanos", });
    internal_static_ijent_grpc_FileInfoAndName_descriptor =
      getDescriptor().getMessageTypes().get(12);
    // Name plus a FileInfo field, with no oneof.
    internal_static_ijent_grpc_FileInfoAndName_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FileInfoAndName_descriptor,
        new String[] { "Name", "FileInfo", });
    internal_static_ijent_grpc_ListDirectoryRequest_descriptor =
      getDescriptor().getMessageTypes().get(13);
    // Path and SymlinkPolicy. FileAsPath at index 40 lists the same two names in its own table.
    internal_static_ijent_grpc_ListDirectoryRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ListDirectoryRequest_descriptor,
        new String[] { "Path", "SymlinkPolicy", });
    // Index 14, the listing result, which follows its request at index 13 directly.
    internal_static_ijent_grpc_ListDirectoryResponse_descriptor =
      getDescriptor().getMessageTypes().get(14);
    // Ten names: seven fields, then ErrorType as a oneof, then the one-member oneofs of the
    // optional ErrorPath and ErrorMessage. The table only supplies names; each field's type and
    // cardinality come from the descriptor alone.
    internal_static_ijent_grpc_ListDirectoryResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ListDirectoryResponse_descriptor,
        new String[] { "Name", "FileInfo", "ErrorPath", "ErrorMessage", "ErrorDoesNotExist", "ErrorPermissionDenied", "ErrorNotDirectory", "ErrorType", "ErrorPath", "ErrorMessage", });
    internal_static_ijent_grpc_FileStoreRequest_descriptor =
      getDescriptor().getMessageTypes().get(15);
    // A single Path field.
    internal_static_ijent_grpc_FileStoreRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FileStoreRequest_descriptor,
        new String[] { "Path", });
    internal_static_ijent_grpc_FileStoreInfo_descriptor =
      getDescriptor().getMessageTypes().get(16);
    // TotalSpace and AvailableSpace, two plain fields. FileStoreResponse at index 17 uses this
    // type for its Success case.
    internal_static_ijent_grpc_FileStoreInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FileStoreInfo_descriptor,
        new String[] { "TotalSpace", "AvailableSpace", });
    internal_static_ijent_grpc_FileStoreResponse_descriptor =
      getDescriptor().getMessageTypes().get(17);
    // Success, DoesNotExist, NameTooLong, PermissionDenied and Other, then the Result oneof: 5 + 1
    // = 6 names.
    internal_static_ijent_grpc_FileStoreResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FileStoreResponse_descriptor,
        new String[] { "Success", "DoesNotExist", "NameTooLong", "PermissionDenied", "Other", "Result", });
    // Index 18. Its response type, OpenFileResponse, comes much later at index 31.
    internal_static_ijent_grpc_OpenFileRequest_descriptor =
      getDescriptor().getMessageTypes().get(18);
    // Twelve names: nine fields, then the one-member oneofs of ReadFirstBytes,
    // PermitSpecialChannel and CloseImmediatelyIfFileBiggerThan. They appear in the same relative
    // order as their fields, and that order matters because oneof names are matched to oneofs by
    // position.
    internal_static_ijent_grpc_OpenFileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_OpenFileRequest_descriptor,
        new String[] { "Path", "Write", "Read", "Append", "Truncate", "CreationPolicy", "ReadFirstBytes", "PermitSpecialChannel", "CloseImmediatelyIfFileBiggerThan", "ReadFirstBytes", "PermitSpecialChannel", "CloseImmediatelyIfFileBiggerThan", });
    // Index 19, the write request, which WriteResponse follows at 20.
    internal_static_ijent_grpc_WriteRequest_descriptor =
      getDescriptor().getMessageTypes().get(19);
    // Six names: four fields, then MaybeSpecial as a oneof, then Position again as its optional
    // field's own oneof. The two oneofs are numbered 0 and 1 by their place after the four fields,
    // at positions 4 and 5.
    internal_static_ijent_grpc_WriteRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WriteRequest_descriptor,
        new String[] { "OpenedFileId", "Data", "SpecialId", "Position", "MaybeSpecial", "Position", });
    internal_static_ijent_grpc_WriteResponse_descriptor =
      getDescriptor().getMessageTypes().get(20);
    // Seven alternatives from BytesWritten to Other, then the Result oneof.
    internal_static_ijent_grpc_WriteResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WriteResponse_descriptor,
        new String[] { "BytesWritten", "FileNotOpened", "DiskQuotaExceeded", "FileSizeExceeded", "NoSpaceLeft", "InvalidValue", "Other", "Result", });
    internal_static_ijent_grpc_ChangeAttributesRequest_descriptor =
      getDescriptor().getMessageTypes().get(21);
    // Seven names: Path plus three optional fields, then those three repeated as their one-member
    // oneofs. This lets AccessTime, ModificationTime and PosixPermissions each be tested for
    // presence on its own.
    internal_static_ijent_grpc_ChangeAttributesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ChangeAttributesRequest_descriptor,
        new String[] { "Path", "AccessTime", "ModificationTime", "PosixPermissions", "AccessTime", "ModificationTime", "PosixPermissions", });
    internal_static_ijent_grpc_ChangeAttributesResponse_descriptor =
      getDescriptor().getMessageTypes().get(22);
    // Successful, PermissionDenied, NameTooLong, DoesNotExist and Other, under the Result oneof.
    internal_static_ijent_grpc_ChangeAttributesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ChangeAttributesResponse_descriptor,
        new String[] { "Successful", "PermissionDenied", "NameTooLong", "DoesNotExist", "Other", "Result", });
    internal_static_ijent_grpc_CreateDirectoryRequest_descriptor =
      getDescriptor().getMessageTypes().get(23);
    // One field, DirPath.
    internal_static_ijent_grpc_CreateDirectoryRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CreateDirectoryRequest_descriptor,
        new String[] { "DirPath", });
    internal_static_ijent_grpc_CreateDirectoryResponse_descriptor =
      getDescriptor().getMessageTypes().get(24);
    // Six alternatives under the Result oneof. DirAlreadyExists and FileAlreadyExists are separate
    // cases, so code that switches on the case has to handle both.
    internal_static_ijent_grpc_CreateDirectoryResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CreateDirectoryResponse_descriptor,
        new String[] { "Successful", "DirAlreadyExists", "FileAlreadyExists", "ParentNotFound", "PermissionDenied", "Other", "Result", });
    internal_static_ijent_grpc_CopyRequest_descriptor =
      getDescriptor().getMessageTypes().get(25);
    // Five plain fields and no oneof. ReplaceExisting is a field here, while in MoveRequest the
    // same name is a oneof, so their reflective accessors differ.
    internal_static_ijent_grpc_CopyRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CopyRequest_descriptor,
        new String[] { "Source", "Target", "ReplaceExisting", "CopyDirectoryContentRecursively", "FollowLinks", });
    internal_static_ijent_grpc_CopyResponse_descriptor =
      getDescriptor().getMessageTypes().get(26);
    // Ten alternatives and the Result oneof, making 11 names, the longest outcome list in this
    // file.
    internal_static_ijent_grpc_CopyResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_CopyResponse_descriptor,
        new String[] { "Successful", "SourceDoesNotExist", "PermissionDenied", "NotEnoughSpace", "InternalFileSystemError", "NameTooLong", "ReadOnlyFileSystem", "TargetAlreadyExists", "TargetDirNotEmpty", "Other", "Result", });
    internal_static_ijent_grpc_DeleteRequest_descriptor =
      getDescriptor().getMessageTypes().get(27);
    // Path and Recursive, two plain fields.
    internal_static_ijent_grpc_DeleteRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_DeleteRequest_descriptor,
        new String[] { "Path", "Recursive", });
    internal_static_ijent_grpc_DeleteResponse_descriptor =
      getDescriptor().getMessageTypes().get(28);
    // Six alternatives under Result, including DirNotEmpty and UnresolvedLink.
    internal_static_ijent_grpc_DeleteResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_DeleteResponse_descriptor,
        new String[] { "Successful", "DoesNotExist", "DirNotEmpty", "PermissionDenied", "UnresolvedLink", "Other", "Result", });
    // Index 29, the move request, which MoveResponse follows at 30.
    internal_static_ijent_grpc_MoveRequest_descriptor =
      getDescriptor().getMessageTypes().get(29);
    // Seven names: six fields from Source to FollowLinks, then ReplaceExisting, which is the
    // message's oneof rather than a field.
    internal_static_ijent_grpc_MoveRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_MoveRequest_descriptor,
        new String[] { "Source", "Target", "DoNotReplace", "DoNotReplaceDirectories", "ReplaceEverything", "FollowLinks", "ReplaceExisting", });
    internal_static_ijent_grpc_MoveResponse_descriptor =
      getDescriptor().getMessageTypes().get(30);
    // Nine alternatives and then Result. The names have to match the message class's accessor
    // names exactly as written, or binding the table fails at first use.
    internal_static_ijent_grpc_MoveResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_MoveResponse_descriptor,
        new String[] { "Successful", "DoesNotExit", "PermissionDenied", "TargetExists", "NameTooLong", "ReadOnlyFileSystem", "FileSystemError", "IsDirectory", "Other", "Result", });
    // Index 31: the open-file response, declared after the move messages and not beside its
    // request.
    internal_static_ijent_grpc_OpenFileResponse_descriptor =
      getDescriptor().getMessageTypes().get(31);
    // Seventeen names: eleven fields, then ErrorType as a oneof, then the one-member oneofs of
    // five optional fields. ErrorType is at position 11, which is oneof 0, and
    // FirstDataChunkIsLast at position 16 is oneof 5.
    internal_static_ijent_grpc_OpenFileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_OpenFileResponse_descriptor,
        new String[] { "OpenedFileId", "ErrorPath", "ErrorMessage", "ErrorDoesNotExist", "ErrorPermissionDenied", "ErrorNotDirectory", "ErrorNotFile", "ErrorAlreadyExists", "ErrorBiggerThanRequestedSize", "FirstDataChunk", "FirstDataChunkIsLast", "ErrorType", "OpenedFileId", "ErrorPath", "ErrorMessage", "FirstDataChunk", "FirstDataChunkIsLast", });
    internal_static_ijent_grpc_Paths_descriptor =
      getDescriptor().getMessageTypes().get(32);
    // One field, Path.
    internal_static_ijent_grpc_Paths_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_Paths_descriptor,
        new String[] { "Path", });
    // Index 33; ReadResponse follows at 34.
    internal_static_ijent_grpc_ReadRequest_descriptor =
      getDescriptor().getMessageTypes().get(33);
    // Five names: four fields, then Position again as the one-member oneof that lets an unset
    // position be told apart from an explicit 0.
    internal_static_ijent_grpc_ReadRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ReadRequest_descriptor,
        new String[] { "OpenedFileId", "Size", "Position", "PermitSpecialChannel", "Position", });
    // Index 34. This ReadResponse type is also the type of OpenFileResponse's FirstDataChunk
    // field.
    internal_static_ijent_grpc_ReadResponse_descriptor =
      getDescriptor().getMessageTypes().get(34);
    // Five alternatives, Data, SpecialId, FileNotOpened, InvalidValue and Other, then Result.
    internal_static_ijent_grpc_ReadResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_ReadResponse_descriptor,
        new String[] { "Data", "SpecialId", "FileNotOpened", "InvalidValue", "Other", "Result", });
    internal_static_ijent_grpc_SameFileRequest_descriptor =
      getDescriptor().getMessageTypes().get(35);
    // Path1 and Path2, two plain fields.
    internal_static_ijent_grpc_SameFileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_SameFileRequest_descriptor,
        new String[] { "Path1", "Path2", });
    internal_static_ijent_grpc_SameFileResponse_descriptor =
      getDescriptor().getMessageTypes().get(36);
    // AreSame and five error alternatives under Result, so a response carries either the
    // comparison or an error, never both.
    internal_static_ijent_grpc_SameFileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_SameFileResponse_descriptor,
        new String[] { "AreSame", "PermissionDenied", "PathDoesNotExist", "PartIsNotDirectory", "NameTooLong", "Other", "Result", });
    internal_static_ijent_grpc_SeekRequest_descriptor =
      getDescriptor().getMessageTypes().get(37);
    // OpenedFileId, Offset and Whence, three plain fields with no oneof.
    internal_static_ijent_grpc_SeekRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_SeekRequest_descriptor,
        new String[] { "OpenedFileId", "Offset", "Whence", });
    internal_static_ijent_grpc_SeekResponse_descriptor =
      getDescriptor().getMessageTypes().get(38);
    // Position, FileNotOpened, InvalidValue and Other, under the Result oneof.
    internal_static_ijent_grpc_SeekResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_SeekResponse_descriptor,
        new String[] { "Position", "FileNotOpened", "InvalidValue", "Other", "Result", });
    // Index 39, the stat request. Its result type, StatResult, is at 41, with FileAsPath in
    // between.
    internal_static_ijent_grpc_StatRequest_descriptor =
      getDescriptor().getMessageTypes().get(39);
    // Two fields and one oneof, FileKind. A oneof holds at most one member, so setting one member
    // clears any other.
    internal_static_ijent_grpc_StatRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_StatRequest_descriptor,
        new String[] { "Path", "OpenedFileId", "FileKind", });
    internal_static_ijent_grpc_FileAsPath_descriptor =
      getDescriptor().getMessageTypes().get(40);
    // Path and SymlinkPolicy, the same pair of names as in ListDirectoryRequest.
    internal_static_ijent_grpc_FileAsPath_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_FileAsPath_descriptor,
        new String[] { "Path", "SymlinkPolicy", });
    internal_static_ijent_grpc_StatResult_descriptor =
      getDescriptor().getMessageTypes().get(41);
    // FileInfo or Error, under the Result oneof, so a stat result carries one of the two.
    internal_static_ijent_grpc_StatResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_StatResult_descriptor,
        new String[] { "FileInfo", "Error", "Result", });
    internal_static_ijent_grpc_TruncateRequest_descriptor =
      getDescriptor().getMessageTypes().get(42);
    // OpenedFileId and Offset, two plain fields.
    internal_static_ijent_grpc_TruncateRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_TruncateRequest_descriptor,
        new String[] { "OpenedFileId", "Offset", });
    internal_static_ijent_grpc_TruncateResponse_descriptor =
      getDescriptor().getMessageTypes().get(43);
    // Successful, UnknownFile, OffsetTooBig, ReadOnlyFs and Other, under Result.
    internal_static_ijent_grpc_TruncateResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_TruncateResponse_descriptor,
        new String[] { "Successful", "UnknownFile", "OffsetTooBig", "ReadOnlyFs", "Other", "Result", });
    internal_static_ijent_grpc_WalkDirectoryOptions_descriptor =
      getDescriptor().getMessageTypes().get(44);
    // Nine plain fields and no oneof, from TraversalOrder and EntryOrder through the Yield flags
    // to FileContentsHash and MaxDepth.
    internal_static_ijent_grpc_WalkDirectoryOptions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WalkDirectoryOptions_descriptor,
        new String[] { "TraversalOrder", "EntryOrder", "ReadMetadata", "YieldRegularFiles", "YieldSymlinks", "YieldDirectories", "YieldOtherFileTypes", "FileContentsHash", "MaxDepth", });
    internal_static_ijent_grpc_WalkDirectoryRequest_descriptor =
      getDescriptor().getMessageTypes().get(45);
    // Path plus Options; Options is of the WalkDirectoryOptions type at index 44.
    internal_static_ijent_grpc_WalkDirectoryRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WalkDirectoryRequest_descriptor,
        new String[] { "Path", "Options", });
    internal_static_ijent_grpc_WalkDirectoryEntry_descriptor =
      getDescriptor().getMessageTypes().get(46);
    // Fourteen names: eight fields, then Permissions as a oneof, then the one-member oneofs of
    // five optional fields. This follows FileInfo's pattern, running from FileType to Hash.
    internal_static_ijent_grpc_WalkDirectoryEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WalkDirectoryEntry_descriptor,
        new String[] { "FileType", "PermissionsPosix", "PermissionsWindows", "LastModifiedTime", "LastAccessTime", "CreationTime", "SymlinkPath", "Hash", "Permissions", "LastModifiedTime", "LastAccessTime", "CreationTime", "SymlinkPath", "Hash", });
    // Index 47, the last one. Forty-eight types means indices 0 to 47, so get(48) would throw
    // IndexOutOfBoundsException.
    internal_static_ijent_grpc_WalkDirectoryMessage_descriptor =
      getDescriptor().getMessageTypes().get(47);
    // Six names: five names ahead of the Result oneof, starting with Path and Item, so 5 + 1
    // entries in field-then-oneof order.
    internal_static_ijent_grpc_WalkDirectoryMessage_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ijent_grpc_WalkDirectoryMessage_descriptor,
        new String[] { "Path", "Item", "PermissionDenied", "PathDoesNotExist", "Other", "Result", });
    com.intellij.platform.ijent.impl.proto.Primitives.getDescriptor();
    com.google.protobuf.EmptyProto.getDescriptor();
  }
}
