/*
 * Wires up the gRPC service ijent_grpc.IjentGrpc for both clients and servers. It defines 43
 * remote methods: 33 unary, 5 server-streaming and 5 bidirectional. Each method has a cached
 * MethodDescriptor, built lazily, that fixes its full wire name, call type and protobuf
 * marshallers. The async, blocking and future client stubs open calls on a Channel through those
 * descriptors. On the server, bindService pairs every descriptor with a MethodHandlers instance
 * whose integer id sends the incoming call to the matching AsyncService method.
 * getServiceDescriptor gathers all descriptors into one ServiceDescriptor, and every lazy cache
 * builds under the same class-wide lock.
 */
package com.intellij.platform.ijent.impl.proto;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * Holds only static members and nested types: the per-method descriptor caches, the stub
 * factories, the server contract and its dispatcher, and the service descriptor. All state is
 * static, so every caller in the class loader shares the same cached descriptors.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class IjentGrpcGrpc {

  /**
   * The private constructor means the class is used only through its static methods and nested
   * types, never as an instance.
   */
  private IjentGrpcGrpc() {}

  /**
   * Proto package plus service name. Every full method name is this value, a slash and the method
   * name, for example ijent_grpc.IjentGrpc/Stat. A server routes a call only when the whole string
   * matches a method it registered; otherwise the call ends with UNIMPLEMENTED.
   */
  public static final java.lang.String SERVICE_NAME = "ijent_grpc.IjentGrpc";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Path,
      CanonicalizeResult> getCanonicalizeMethod;

  /**
   * The annotation repeats the full name, message classes and call type of the descriptor built
   * below. Its fullMethodName is spliced from constants as SERVICE_NAME + '/' + "Canonicalize",
   * giving ijent_grpc.IjentGrpc/Canonicalize, because annotation values must be compile-time
   * constants. It must stay equal to what generateFullMethodName produces in the builder.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Canonicalize",
      requestType = Path.class,
      responseType = CanonicalizeResult.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Path,
      CanonicalizeResult> getCanonicalizeMethod() {
    // The local copy lets the fast path read the volatile field once and return that value without
    // a second volatile read.
    io.grpc.MethodDescriptor<Path, CanonicalizeResult> getCanonicalizeMethod;
    // First, unlocked check. Once the descriptor exists, every later caller takes only this branch
    // and never touches the lock.
    if ((getCanonicalizeMethod = IjentGrpcGrpc.getCanonicalizeMethod) == null) {
      // Locks on the class object, the same monitor used by every other descriptor getter and by
      // getServiceDescriptor. Concurrent first calls are therefore serialized across all methods,
      // not only within this one.
      synchronized (IjentGrpcGrpc.class) {
        // Second check under the lock. Trace two threads that both saw null above: the first
        // builds and publishes; the second, after waiting, re-reads a non-null value here and
        // skips building. Only one descriptor instance is ever stored.
        if ((getCanonicalizeMethod = IjentGrpcGrpc.getCanonicalizeMethod) == null) {
          // Builds the descriptor and assigns it to the field and the local in one expression. The
          // field is volatile, so a thread that later sees it non-null also sees the fully built
          // object. Path is the request type and CanonicalizeResult the response. Each marshaller
          // parses bytes with the parser of the given default instance. The schema supplier finds
          // the protobuf method by name only when reflection asks for it.
          IjentGrpcGrpc.getCanonicalizeMethod = getCanonicalizeMethod =
              io.grpc.MethodDescriptor.<Path, CanonicalizeResult>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Canonicalize"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Path.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CanonicalizeResult.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Canonicalize"))
              .build();
        }
      }
    }
    // Returns the cached or newly built descriptor. If build() threw, the exception propagated,
    // nothing was cached, and the next call tries again.
    return getCanonicalizeMethod;
  }

  /**
   * Lazily built descriptor for CreateSymbolicLink. It stays null until its getter first runs and
   * is then reused by every stub call, the server binding and the service descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<CreateSymbolicLinkRequest,
      CreateSymbolicLinkResponse> getCreateSymbolicLinkMethod;

  /**
   * Unary: one CreateSymbolicLinkRequest yields one CreateSymbolicLinkResponse, so the async,
   * blocking and future stubs all expose it under ijent_grpc.IjentGrpc/CreateSymbolicLink.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CreateSymbolicLink",
      requestType = CreateSymbolicLinkRequest.class,
      responseType = CreateSymbolicLinkResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CreateSymbolicLinkRequest,
      CreateSymbolicLinkResponse> getCreateSymbolicLinkMethod() {
    // The local mirrors the volatile field so the value checked is the value returned, even if the
    // field changes between the two points.
    io.grpc.MethodDescriptor<CreateSymbolicLinkRequest, CreateSymbolicLinkResponse> getCreateSymbolicLinkMethod;
    // Fast path once the descriptor exists. Before that, concurrent first callers fall into the
    // class-wide lock below.
    if ((getCreateSymbolicLinkMethod = IjentGrpcGrpc.getCreateSymbolicLinkMethod) == null) {
      // The lock is held only for the build and is re-entrant, so getServiceDescriptor can call
      // this getter while already holding it.
      synchronized (IjentGrpcGrpc.class) {
        // Re-reads under the lock so a caller that waited behind another builder takes the already
        // published descriptor.
        if ((getCreateSymbolicLinkMethod = IjentGrpcGrpc.getCreateSymbolicLinkMethod) == null) {
          // Both marshallers come from the request and response default instances. If the proto
          // message types change, this builder, the annotation and the field's generic types must
          // change together.
          IjentGrpcGrpc.getCreateSymbolicLinkMethod = getCreateSymbolicLinkMethod =
              io.grpc.MethodDescriptor.<CreateSymbolicLinkRequest, CreateSymbolicLinkResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CreateSymbolicLink"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateSymbolicLinkRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateSymbolicLinkResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("CreateSymbolicLink"))
              .build();
        }
      }
    }
    // On the server this method is dispatched through the request-taking invoke overload as
    // METHODID_CREATE_SYMBOLIC_LINK (1).
    return getCreateSymbolicLinkMethod;
  }

  /**
   * Cache for CreateTemporaryEntry. It shares the class monitor with every other cache, so its
   * first build may wait behind another method's build.
   */
  private static volatile io.grpc.MethodDescriptor<CreateTemporaryEntryRequest,
      CreateTemporaryEntryResponse> getCreateTemporaryEntryMethod;

  /**
   * Unary exchange of CreateTemporaryEntryRequest for CreateTemporaryEntryResponse under
   * ijent_grpc.IjentGrpc/CreateTemporaryEntry.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CreateTemporaryEntry",
      requestType = CreateTemporaryEntryRequest.class,
      responseType = CreateTemporaryEntryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CreateTemporaryEntryRequest,
      CreateTemporaryEntryResponse> getCreateTemporaryEntryMethod() {
    io.grpc.MethodDescriptor<CreateTemporaryEntryRequest, CreateTemporaryEntryResponse> getCreateTemporaryEntryMethod;
    // An unlocked volatile read; null means no thread has finished building this descriptor yet.
    if ((getCreateTemporaryEntryMethod = IjentGrpcGrpc.getCreateTemporaryEntryMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getCreateTemporaryEntryMethod = IjentGrpcGrpc.getCreateTemporaryEntryMethod) == null) {
          // Built once. If build() throws, the field stays null and the next call tries the build
          // again, so a half-configured descriptor is never returned.
          IjentGrpcGrpc.getCreateTemporaryEntryMethod = getCreateTemporaryEntryMethod =
              io.grpc.MethodDescriptor.<CreateTemporaryEntryRequest, CreateTemporaryEntryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CreateTemporaryEntry"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateTemporaryEntryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateTemporaryEntryResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("CreateTemporaryEntry"))
              .build();
        }
      }
    }
    // The server routes this descriptor as METHODID_CREATE_TEMPORARY_ENTRY (2).
    return getCreateTemporaryEntryMethod;
  }

  /**
   * Descriptor for GetRootDirectories, which takes a Nothing request and answers with a Paths
   * message.
   */
  private static volatile io.grpc.MethodDescriptor<Nothing,
      Paths> getGetRootDirectoriesMethod;

  /**
   * Unary: Nothing in, Paths out. FindExeInPath also answers with Paths, so the two methods share
   * a response message type but keep separate descriptors and wire names.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetRootDirectories",
      requestType = Nothing.class,
      responseType = Paths.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Nothing,
      Paths> getGetRootDirectoriesMethod() {
    io.grpc.MethodDescriptor<Nothing, Paths> getGetRootDirectoriesMethod;
    // The first call for this method, or a call racing another thread's build, falls through to
    // the locked section.
    if ((getGetRootDirectoriesMethod = IjentGrpcGrpc.getGetRootDirectoriesMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getGetRootDirectoriesMethod = IjentGrpcGrpc.getGetRootDirectoriesMethod) == null) {
          // The request marshaller is built from Nothing's default instance. Nothing is also the
          // request type of GetUserHome, IjentInfo and WatchChanges, and the response type of
          // InterruptProcess, KillProcess, TerminateProcess and LogLevel.
          IjentGrpcGrpc.getGetRootDirectoriesMethod = getGetRootDirectoriesMethod =
              io.grpc.MethodDescriptor.<Nothing, Paths>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetRootDirectories"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Paths.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("GetRootDirectories"))
              .build();
        }
      }
    }
    // Dispatched on the server as METHODID_GET_ROOT_DIRECTORIES (3).
    return getGetRootDirectoriesMethod;
  }

  /**
   * Cache for GetUserHome, a Nothing request answered by a single Path.
   */
  private static volatile io.grpc.MethodDescriptor<Nothing,
      Path> getGetUserHomeMethod;

  /**
   * Full name ijent_grpc.IjentGrpc/GetUserHome. The call is unary, so all three stub flavors offer
   * it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetUserHome",
      requestType = Nothing.class,
      responseType = Path.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Nothing,
      Path> getGetUserHomeMethod() {
    io.grpc.MethodDescriptor<Nothing, Path> getGetUserHomeMethod;
    // Volatile read; a non-null value is already fully built because it was published only after
    // build() returned.
    if ((getGetUserHomeMethod = IjentGrpcGrpc.getGetUserHomeMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getGetUserHomeMethod = IjentGrpcGrpc.getGetUserHomeMethod) == null) {
          // Path's default instance supplies the response marshaller. Path is also the request
          // type of Canonicalize, MakeAbsolutePath and DeleteExternalCli, and the response of
          // MakeAbsolutePath.
          IjentGrpcGrpc.getGetUserHomeMethod = getGetUserHomeMethod =
              io.grpc.MethodDescriptor.<Nothing, Path>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetUserHome"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Path.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("GetUserHome"))
              .build();
        }
      }
    }
    // The server id is METHODID_GET_USER_HOME (4).
    return getGetUserHomeMethod;
  }

  /**
   * Descriptor for ListDirectory, built on first use and then shared.
   */
  private static volatile io.grpc.MethodDescriptor<ListDirectoryRequest,
      ListDirectoryResponse> getListDirectoryMethod;

  /**
   * Unary, ListDirectoryRequest to ListDirectoryResponse. ListDirectoryWithAttrs uses the very
   * same pair, so only the method name on the wire tells the two apart.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ListDirectory",
      requestType = ListDirectoryRequest.class,
      responseType = ListDirectoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ListDirectoryRequest,
      ListDirectoryResponse> getListDirectoryMethod() {
    io.grpc.MethodDescriptor<ListDirectoryRequest, ListDirectoryResponse> getListDirectoryMethod;
    // Fast path; after the first build this method never locks.
    if ((getListDirectoryMethod = IjentGrpcGrpc.getListDirectoryMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getListDirectoryMethod = IjentGrpcGrpc.getListDirectoryMethod) == null) {
          // The name given to generateFullMethodName and the name given to the schema supplier
          // must both read ListDirectory. A typo in the first changes the wire name, and the
          // server answers UNIMPLEMENTED. A typo in the second makes findMethodByName return null
          // for reflection.
          IjentGrpcGrpc.getListDirectoryMethod = getListDirectoryMethod =
              io.grpc.MethodDescriptor.<ListDirectoryRequest, ListDirectoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ListDirectory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListDirectoryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListDirectoryResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ListDirectory"))
              .build();
        }
      }
    }
    // Server id METHODID_LIST_DIRECTORY (5).
    return getListDirectoryMethod;
  }

  /**
   * Separate cache for ListDirectoryWithAttrs, even though its types equal ListDirectory's,
   * because each wire name needs its own descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<ListDirectoryRequest,
      ListDirectoryResponse> getListDirectoryWithAttrsMethod;

  /**
   * Full name ijent_grpc.IjentGrpc/ListDirectoryWithAttrs; unary.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ListDirectoryWithAttrs",
      requestType = ListDirectoryRequest.class,
      responseType = ListDirectoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ListDirectoryRequest,
      ListDirectoryResponse> getListDirectoryWithAttrsMethod() {
    io.grpc.MethodDescriptor<ListDirectoryRequest, ListDirectoryResponse> getListDirectoryWithAttrsMethod;
    // The unlocked check avoids the shared monitor on every call after the first.
    if ((getListDirectoryWithAttrsMethod = IjentGrpcGrpc.getListDirectoryWithAttrsMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getListDirectoryWithAttrsMethod = IjentGrpcGrpc.getListDirectoryWithAttrsMethod) == null) {
          // Reuses the ListDirectoryRequest and ListDirectoryResponse message types. On the
          // server, MethodHandlers tells this call apart from ListDirectory only by id 6 versus 5.
          IjentGrpcGrpc.getListDirectoryWithAttrsMethod = getListDirectoryWithAttrsMethod =
              io.grpc.MethodDescriptor.<ListDirectoryRequest, ListDirectoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ListDirectoryWithAttrs"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListDirectoryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListDirectoryResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ListDirectoryWithAttrs"))
              .build();
        }
      }
    }
    // bindService pairs this descriptor with METHODID_LIST_DIRECTORY_WITH_ATTRS.
    return getListDirectoryWithAttrsMethod;
  }

  /**
   * Descriptor for MakeAbsolutePath, whose request and response are both Path.
   */
  private static volatile io.grpc.MethodDescriptor<Path,
      Path> getMakeAbsolutePathMethod;

  /**
   * Unary, Path to Path, full name ijent_grpc.IjentGrpc/MakeAbsolutePath.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MakeAbsolutePath",
      requestType = Path.class,
      responseType = Path.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Path,
      Path> getMakeAbsolutePathMethod() {
    io.grpc.MethodDescriptor<Path, Path> getMakeAbsolutePathMethod;
    // Null only before the first successful build.
    if ((getMakeAbsolutePathMethod = IjentGrpcGrpc.getMakeAbsolutePathMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getMakeAbsolutePathMethod = IjentGrpcGrpc.getMakeAbsolutePathMethod) == null) {
          // Both marshallers are built from Path's default instance, one object per direction,
          // because the builder takes request and response marshallers separately.
          IjentGrpcGrpc.getMakeAbsolutePathMethod = getMakeAbsolutePathMethod =
              io.grpc.MethodDescriptor.<Path, Path>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MakeAbsolutePath"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Path.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Path.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("MakeAbsolutePath"))
              .build();
        }
      }
    }
    // Server id METHODID_MAKE_ABSOLUTE_PATH (7).
    return getMakeAbsolutePathMethod;
  }

  /**
   * Descriptor cache for SameFile.
   */
  private static volatile io.grpc.MethodDescriptor<SameFileRequest,
      SameFileResponse> getSameFileMethod;

  /**
   * Unary, SameFileRequest to SameFileResponse, full name ijent_grpc.IjentGrpc/SameFile.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SameFile",
      requestType = SameFileRequest.class,
      responseType = SameFileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SameFileRequest,
      SameFileResponse> getSameFileMethod() {
    io.grpc.MethodDescriptor<SameFileRequest, SameFileResponse> getSameFileMethod;
    // A thread that sees the field set here skips the lock entirely.
    if ((getSameFileMethod = IjentGrpcGrpc.getSameFileMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getSameFileMethod = IjentGrpcGrpc.getSameFileMethod) == null) {
          // Sets UNARY to match the annotation. Keep this type in step with the ClientCalls
          // helpers the stubs use and the ServerCalls wrapper bindService applies for this method.
          IjentGrpcGrpc.getSameFileMethod = getSameFileMethod =
              io.grpc.MethodDescriptor.<SameFileRequest, SameFileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SameFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SameFileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SameFileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("SameFile"))
              .build();
        }
      }
    }
    // Server id METHODID_SAME_FILE (8).
    return getSameFileMethod;
  }

  /**
   * Descriptor cache for Stat, whose reply type is StatResult.
   */
  private static volatile io.grpc.MethodDescriptor<StatRequest,
      StatResult> getStatMethod;

  /**
   * Unary. The full name traces simply as SERVICE_NAME, then '/', then Stat, giving
   * ijent_grpc.IjentGrpc/Stat.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Stat",
      requestType = StatRequest.class,
      responseType = StatResult.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<StatRequest,
      StatResult> getStatMethod() {
    io.grpc.MethodDescriptor<StatRequest, StatResult> getStatMethod;
    // Volatile read on the fast path; nothing is allocated once the descriptor exists.
    if ((getStatMethod = IjentGrpcGrpc.getStatMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getStatMethod = IjentGrpcGrpc.getStatMethod) == null) {
          // The StatRequest and StatResult default instances back the two marshallers.
          IjentGrpcGrpc.getStatMethod = getStatMethod =
              io.grpc.MethodDescriptor.<StatRequest, StatResult>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Stat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StatRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StatResult.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Stat"))
              .build();
        }
      }
    }
    // Server id METHODID_STAT (9).
    return getStatMethod;
  }

  /**
   * Descriptor cache for CreateDirectory.
   */
  private static volatile io.grpc.MethodDescriptor<CreateDirectoryRequest,
      CreateDirectoryResponse> getCreateDirectoryMethod;

  /**
   * Unary, CreateDirectoryRequest to CreateDirectoryResponse, under
   * ijent_grpc.IjentGrpc/CreateDirectory.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CreateDirectory",
      requestType = CreateDirectoryRequest.class,
      responseType = CreateDirectoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CreateDirectoryRequest,
      CreateDirectoryResponse> getCreateDirectoryMethod() {
    io.grpc.MethodDescriptor<CreateDirectoryRequest, CreateDirectoryResponse> getCreateDirectoryMethod;
    // The first caller, or racing first callers, continue into the locked build.
    if ((getCreateDirectoryMethod = IjentGrpcGrpc.getCreateDirectoryMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getCreateDirectoryMethod = IjentGrpcGrpc.getCreateDirectoryMethod) == null) {
          // Builds once under the class lock; any later getter for another method waits on the
          // same monitor until this finishes.
          IjentGrpcGrpc.getCreateDirectoryMethod = getCreateDirectoryMethod =
              io.grpc.MethodDescriptor.<CreateDirectoryRequest, CreateDirectoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CreateDirectory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateDirectoryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateDirectoryResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("CreateDirectory"))
              .build();
        }
      }
    }
    // Server id METHODID_CREATE_DIRECTORY (10).
    return getCreateDirectoryMethod;
  }

  /**
   * Cache for the Delete descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<DeleteRequest,
      DeleteResponse> getDeleteMethod;

  /**
   * Unary, DeleteRequest to DeleteResponse, full name ijent_grpc.IjentGrpc/Delete.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Delete",
      requestType = DeleteRequest.class,
      responseType = DeleteResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DeleteRequest,
      DeleteResponse> getDeleteMethod() {
    io.grpc.MethodDescriptor<DeleteRequest, DeleteResponse> getDeleteMethod;
    // Skips locking once the descriptor is published.
    if ((getDeleteMethod = IjentGrpcGrpc.getDeleteMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getDeleteMethod = IjentGrpcGrpc.getDeleteMethod) == null) {
          // The Java method is delete and the wire name is Delete. Only the wire string given here
          // is what the server matches, so renaming the Java methods leaves the protocol
          // unchanged.
          IjentGrpcGrpc.getDeleteMethod = getDeleteMethod =
              io.grpc.MethodDescriptor.<DeleteRequest, DeleteResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Delete"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Delete"))
              .build();
        }
      }
    }
    // Server id METHODID_DELETE (11).
    return getDeleteMethod;
  }

  /**
   * Descriptor cache for Copy.
   */
  private static volatile io.grpc.MethodDescriptor<CopyRequest,
      CopyResponse> getCopyMethod;

  /**
   * Unary, CopyRequest to CopyResponse, under ijent_grpc.IjentGrpc/Copy.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Copy",
      requestType = CopyRequest.class,
      responseType = CopyResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CopyRequest,
      CopyResponse> getCopyMethod() {
    io.grpc.MethodDescriptor<CopyRequest, CopyResponse> getCopyMethod;
    // Fast path read of the volatile cache.
    if ((getCopyMethod = IjentGrpcGrpc.getCopyMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getCopyMethod = IjentGrpcGrpc.getCopyMethod) == null) {
          // The schema supplier receives "Copy", so reflection resolves the proto method of that
          // exact name when asked.
          IjentGrpcGrpc.getCopyMethod = getCopyMethod =
              io.grpc.MethodDescriptor.<CopyRequest, CopyResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Copy"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CopyRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CopyResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Copy"))
              .build();
        }
      }
    }
    // Server id METHODID_COPY (12).
    return getCopyMethod;
  }

  /**
   * Cache for MoveEntry. Its message types are MoveRequest and MoveResponse rather than names
   * built on the method.
   */
  private static volatile io.grpc.MethodDescriptor<MoveRequest,
      MoveResponse> getMoveEntryMethod;

  /**
   * Full name ijent_grpc.IjentGrpc/MoveEntry. Renaming the message classes would not change the
   * wire name, which comes only from the method string.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MoveEntry",
      requestType = MoveRequest.class,
      responseType = MoveResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<MoveRequest,
      MoveResponse> getMoveEntryMethod() {
    io.grpc.MethodDescriptor<MoveRequest, MoveResponse> getMoveEntryMethod;
    // Unlocked check; a non-null value is returned directly.
    if ((getMoveEntryMethod = IjentGrpcGrpc.getMoveEntryMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getMoveEntryMethod = IjentGrpcGrpc.getMoveEntryMethod) == null) {
          // The marshallers are built from MoveRequest and MoveResponse default instances to match
          // the field's generic types.
          IjentGrpcGrpc.getMoveEntryMethod = getMoveEntryMethod =
              io.grpc.MethodDescriptor.<MoveRequest, MoveResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MoveEntry"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MoveRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MoveResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("MoveEntry"))
              .build();
        }
      }
    }
    // Server id METHODID_MOVE_ENTRY (13).
    return getMoveEntryMethod;
  }

  /**
   * Descriptor cache for ChangeAttributes.
   */
  private static volatile io.grpc.MethodDescriptor<ChangeAttributesRequest,
      ChangeAttributesResponse> getChangeAttributesMethod;

  /**
   * Unary, ChangeAttributesRequest to ChangeAttributesResponse, full name
   * ijent_grpc.IjentGrpc/ChangeAttributes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ChangeAttributes",
      requestType = ChangeAttributesRequest.class,
      responseType = ChangeAttributesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ChangeAttributesRequest,
      ChangeAttributesResponse> getChangeAttributesMethod() {
    io.grpc.MethodDescriptor<ChangeAttributesRequest, ChangeAttributesResponse> getChangeAttributesMethod;
    // A volatile read ensures a descriptor published by another thread is seen fully built.
    if ((getChangeAttributesMethod = IjentGrpcGrpc.getChangeAttributesMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getChangeAttributesMethod = IjentGrpcGrpc.getChangeAttributesMethod) == null) {
          // Built under the shared lock; setSampledToLocalTracing(true) marks the method for
          // sampling into gRPC's local tracing.
          IjentGrpcGrpc.getChangeAttributesMethod = getChangeAttributesMethod =
              io.grpc.MethodDescriptor.<ChangeAttributesRequest, ChangeAttributesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ChangeAttributes"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ChangeAttributesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ChangeAttributesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ChangeAttributes"))
              .build();
        }
      }
    }
    // Server id METHODID_CHANGE_ATTRIBUTES (14).
    return getChangeAttributesMethod;
  }

  /**
   * Cache for FileStoreInfo, typed FileStoreRequest to FileStoreResponse.
   */
  private static volatile io.grpc.MethodDescriptor<FileStoreRequest,
      FileStoreResponse> getFileStoreInfoMethod;

  /**
   * Unary; the wire name is ijent_grpc.IjentGrpc/FileStoreInfo, not built on the message type
   * names.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "FileStoreInfo",
      requestType = FileStoreRequest.class,
      responseType = FileStoreResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FileStoreRequest,
      FileStoreResponse> getFileStoreInfoMethod() {
    io.grpc.MethodDescriptor<FileStoreRequest, FileStoreResponse> getFileStoreInfoMethod;
    // Fast path after first use.
    if ((getFileStoreInfoMethod = IjentGrpcGrpc.getFileStoreInfoMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getFileStoreInfoMethod = IjentGrpcGrpc.getFileStoreInfoMethod) == null) {
          // The builder name string and the annotation's method string must both read
          // FileStoreInfo for client, server and reflection to agree.
          IjentGrpcGrpc.getFileStoreInfoMethod = getFileStoreInfoMethod =
              io.grpc.MethodDescriptor.<FileStoreRequest, FileStoreResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "FileStoreInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileStoreRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileStoreResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("FileStoreInfo"))
              .build();
        }
      }
    }
    // Server id METHODID_FILE_STORE_INFO (15).
    return getFileStoreInfoMethod;
  }

  /**
   * Cache for WalkDirectory, the first server-streaming method. One WalkDirectoryRequest can
   * produce many WalkDirectoryMessage replies.
   */
  private static volatile io.grpc.MethodDescriptor<WalkDirectoryRequest,
      WalkDirectoryMessage> getWalkDirectoryMethod;

  /**
   * SERVER_STREAMING: the blocking stub returns an Iterator and the async stub feeds an observer
   * once per message. The future stub has no walkDirectory, because a single future holds only one
   * reply.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "WalkDirectory",
      requestType = WalkDirectoryRequest.class,
      responseType = WalkDirectoryMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<WalkDirectoryRequest,
      WalkDirectoryMessage> getWalkDirectoryMethod() {
    io.grpc.MethodDescriptor<WalkDirectoryRequest, WalkDirectoryMessage> getWalkDirectoryMethod;
    // Same lazy cache check as the unary methods; the streaming type affects only the built
    // descriptor.
    if ((getWalkDirectoryMethod = IjentGrpcGrpc.getWalkDirectoryMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getWalkDirectoryMethod = IjentGrpcGrpc.getWalkDirectoryMethod) == null) {
          // The builder type must also say SERVER_STREAMING, agreeing with the annotation's
          // methodType and with the asyncServerStreamingCall wrapper that bindService uses for
          // this method.
          IjentGrpcGrpc.getWalkDirectoryMethod = getWalkDirectoryMethod =
              io.grpc.MethodDescriptor.<WalkDirectoryRequest, WalkDirectoryMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "WalkDirectory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WalkDirectoryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WalkDirectoryMessage.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("WalkDirectory"))
              .build();
        }
      }
    }
    // Server id METHODID_WALK_DIRECTORY (16). Even though it streams, it goes through the
    // request-taking invoke overload, because the client sends exactly one request.
    return getWalkDirectoryMethod;
  }

  /**
   * Cache for CloseFile. It is declared before OpenFile, and the ids follow the same order: 17,
   * then 18.
   */
  private static volatile io.grpc.MethodDescriptor<CloseFileRequest,
      CloseFileResponse> getCloseFileMethod;

  /**
   * Unary, CloseFileRequest to CloseFileResponse, under ijent_grpc.IjentGrpc/CloseFile.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CloseFile",
      requestType = CloseFileRequest.class,
      responseType = CloseFileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CloseFileRequest,
      CloseFileResponse> getCloseFileMethod() {
    io.grpc.MethodDescriptor<CloseFileRequest, CloseFileResponse> getCloseFileMethod;
    // Unlocked read; the lock is entered only while the descriptor is still missing.
    if ((getCloseFileMethod = IjentGrpcGrpc.getCloseFileMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getCloseFileMethod = IjentGrpcGrpc.getCloseFileMethod) == null) {
          // Built once with CloseFileRequest and CloseFileResponse marshallers.
          IjentGrpcGrpc.getCloseFileMethod = getCloseFileMethod =
              io.grpc.MethodDescriptor.<CloseFileRequest, CloseFileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CloseFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CloseFileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CloseFileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("CloseFile"))
              .build();
        }
      }
    }
    // Server id METHODID_CLOSE_FILE (17).
    return getCloseFileMethod;
  }

  /**
   * Descriptor cache for OpenFile.
   */
  private static volatile io.grpc.MethodDescriptor<OpenFileRequest,
      OpenFileResponse> getOpenFileMethod;

  /**
   * Unary, OpenFileRequest to OpenFileResponse, full name ijent_grpc.IjentGrpc/OpenFile.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "OpenFile",
      requestType = OpenFileRequest.class,
      responseType = OpenFileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<OpenFileRequest,
      OpenFileResponse> getOpenFileMethod() {
    io.grpc.MethodDescriptor<OpenFileRequest, OpenFileResponse> getOpenFileMethod;
    // Fast path; null only before the first build.
    if ((getOpenFileMethod = IjentGrpcGrpc.getOpenFileMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getOpenFileMethod = IjentGrpcGrpc.getOpenFileMethod) == null) {
          // The schema supplier is given "OpenFile" for reflection lookup.
          IjentGrpcGrpc.getOpenFileMethod = getOpenFileMethod =
              io.grpc.MethodDescriptor.<OpenFileRequest, OpenFileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "OpenFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  OpenFileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  OpenFileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("OpenFile"))
              .build();
        }
      }
    }
    // Server id METHODID_OPEN_FILE (18).
    return getOpenFileMethod;
  }

  /**
   * Descriptor cache for Read.
   */
  private static volatile io.grpc.MethodDescriptor<ReadRequest,
      ReadResponse> getReadMethod;

  /**
   * Unary, ReadRequest to ReadResponse: each read is a separate round trip carrying one response
   * message.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Read",
      requestType = ReadRequest.class,
      responseType = ReadResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReadRequest,
      ReadResponse> getReadMethod() {
    io.grpc.MethodDescriptor<ReadRequest, ReadResponse> getReadMethod;
    // Avoids the shared lock after the first build.
    if ((getReadMethod = IjentGrpcGrpc.getReadMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getReadMethod = IjentGrpcGrpc.getReadMethod) == null) {
          // The ReadResponse marshaller parses each reply with the parser of ReadResponse's
          // default instance.
          IjentGrpcGrpc.getReadMethod = getReadMethod =
              io.grpc.MethodDescriptor.<ReadRequest, ReadResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Read"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReadRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReadResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Read"))
              .build();
        }
      }
    }
    // Server id METHODID_READ (19).
    return getReadMethod;
  }

  /**
   * Descriptor cache for Seek.
   */
  private static volatile io.grpc.MethodDescriptor<SeekRequest,
      SeekResponse> getSeekMethod;

  /**
   * Unary, SeekRequest to SeekResponse, under ijent_grpc.IjentGrpc/Seek.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Seek",
      requestType = SeekRequest.class,
      responseType = SeekResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SeekRequest,
      SeekResponse> getSeekMethod() {
    io.grpc.MethodDescriptor<SeekRequest, SeekResponse> getSeekMethod;
    // Volatile fast-path read.
    if ((getSeekMethod = IjentGrpcGrpc.getSeekMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getSeekMethod = IjentGrpcGrpc.getSeekMethod) == null) {
          // Built with SeekRequest and SeekResponse marshallers under the class lock.
          IjentGrpcGrpc.getSeekMethod = getSeekMethod =
              io.grpc.MethodDescriptor.<SeekRequest, SeekResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Seek"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SeekRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SeekResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Seek"))
              .build();
        }
      }
    }
    // Server id METHODID_SEEK (20).
    return getSeekMethod;
  }

  /**
   * Descriptor cache for Write.
   */
  private static volatile io.grpc.MethodDescriptor<WriteRequest,
      WriteResponse> getWriteMethod;

  /**
   * Unary, WriteRequest to WriteResponse; the request travels as a single message, not a stream.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Write",
      requestType = WriteRequest.class,
      responseType = WriteResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<WriteRequest,
      WriteResponse> getWriteMethod() {
    io.grpc.MethodDescriptor<WriteRequest, WriteResponse> getWriteMethod;
    // Unlocked check of the cache.
    if ((getWriteMethod = IjentGrpcGrpc.getWriteMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getWriteMethod = IjentGrpcGrpc.getWriteMethod) == null) {
          // The WriteRequest marshaller serializes the whole message for the one request of each
          // call.
          IjentGrpcGrpc.getWriteMethod = getWriteMethod =
              io.grpc.MethodDescriptor.<WriteRequest, WriteResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Write"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WriteRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WriteResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Write"))
              .build();
        }
      }
    }
    // Server id METHODID_WRITE (21).
    return getWriteMethod;
  }

  /**
   * Descriptor cache for Truncate.
   */
  private static volatile io.grpc.MethodDescriptor<TruncateRequest,
      TruncateResponse> getTruncateMethod;

  /**
   * Unary, TruncateRequest to TruncateResponse, full name ijent_grpc.IjentGrpc/Truncate.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Truncate",
      requestType = TruncateRequest.class,
      responseType = TruncateResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<TruncateRequest,
      TruncateResponse> getTruncateMethod() {
    io.grpc.MethodDescriptor<TruncateRequest, TruncateResponse> getTruncateMethod;
    // Fast path after first use.
    if ((getTruncateMethod = IjentGrpcGrpc.getTruncateMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getTruncateMethod = IjentGrpcGrpc.getTruncateMethod) == null) {
          // Built once; the name string "Truncate" appears both in the full name and in the schema
          // supplier.
          IjentGrpcGrpc.getTruncateMethod = getTruncateMethod =
              io.grpc.MethodDescriptor.<TruncateRequest, TruncateResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Truncate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  TruncateRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  TruncateResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Truncate"))
              .build();
        }
      }
    }
    // Server id METHODID_TRUNCATE (22).
    return getTruncateMethod;
  }

  /**
   * Cache for InterruptProcess, which takes a Pid and returns a Nothing message.
   */
  private static volatile io.grpc.MethodDescriptor<Pid,
      Nothing> getInterruptProcessMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/InterruptProcess. The blocking stub returns the Nothing
   * reply, or throws when the call ends with a non-OK status.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "InterruptProcess",
      requestType = Pid.class,
      responseType = Nothing.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Pid,
      Nothing> getInterruptProcessMethod() {
    io.grpc.MethodDescriptor<Pid, Nothing> getInterruptProcessMethod;
    // Unlocked check.
    if ((getInterruptProcessMethod = IjentGrpcGrpc.getInterruptProcessMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getInterruptProcessMethod = IjentGrpcGrpc.getInterruptProcessMethod) == null) {
          // Pid's default instance backs the request marshaller. The same request type serves
          // KillProcess, TerminateProcess and both attach-output methods.
          IjentGrpcGrpc.getInterruptProcessMethod = getInterruptProcessMethod =
              io.grpc.MethodDescriptor.<Pid, Nothing>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "InterruptProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Pid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("InterruptProcess"))
              .build();
        }
      }
    }
    // Server id METHODID_INTERRUPT_PROCESS (23).
    return getInterruptProcessMethod;
  }

  /**
   * Cache for KillProcess, with the same Pid to Nothing shape as InterruptProcess and
   * TerminateProcess. The three methods keep separate descriptors so their wire names stay
   * distinct.
   */
  private static volatile io.grpc.MethodDescriptor<Pid,
      Nothing> getKillProcessMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/KillProcess.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "KillProcess",
      requestType = Pid.class,
      responseType = Nothing.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Pid,
      Nothing> getKillProcessMethod() {
    io.grpc.MethodDescriptor<Pid, Nothing> getKillProcessMethod;
    // Fast path read.
    if ((getKillProcessMethod = IjentGrpcGrpc.getKillProcessMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getKillProcessMethod = IjentGrpcGrpc.getKillProcessMethod) == null) {
          // Built with the Pid request and Nothing response marshallers.
          IjentGrpcGrpc.getKillProcessMethod = getKillProcessMethod =
              io.grpc.MethodDescriptor.<Pid, Nothing>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "KillProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Pid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("KillProcess"))
              .build();
        }
      }
    }
    // Server id METHODID_KILL_PROCESS (24).
    return getKillProcessMethod;
  }

  /**
   * Descriptor cache for ResizePty.
   */
  private static volatile io.grpc.MethodDescriptor<ResizePtyRequest,
      ResizePtyResponse> getResizePtyMethod;

  /**
   * Unary, ResizePtyRequest to ResizePtyResponse, under ijent_grpc.IjentGrpc/ResizePty.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ResizePty",
      requestType = ResizePtyRequest.class,
      responseType = ResizePtyResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ResizePtyRequest,
      ResizePtyResponse> getResizePtyMethod() {
    io.grpc.MethodDescriptor<ResizePtyRequest, ResizePtyResponse> getResizePtyMethod;
    // Unlocked check of the volatile cache.
    if ((getResizePtyMethod = IjentGrpcGrpc.getResizePtyMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getResizePtyMethod = IjentGrpcGrpc.getResizePtyMethod) == null) {
          // The schema supplier is given "ResizePty", matching the wire name's method part.
          IjentGrpcGrpc.getResizePtyMethod = getResizePtyMethod =
              io.grpc.MethodDescriptor.<ResizePtyRequest, ResizePtyResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ResizePty"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ResizePtyRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ResizePtyResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ResizePty"))
              .build();
        }
      }
    }
    // Server id METHODID_RESIZE_PTY (25), the last unary id before the attach-output methods.
    return getResizePtyMethod;
  }

  /**
   * Cache for StartProcess, a bidirectional stream. MessageToProcess messages go from client to
   * server and MessageFromProcess messages come back over one call.
   */
  private static volatile io.grpc.MethodDescriptor<MessageToProcess,
      MessageFromProcess> getStartProcessMethod;

  /**
   * BIDI_STREAMING: only the async stub exposes it, returning a request observer. The blocking and
   * future stubs have no startProcess.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "StartProcess",
      requestType = MessageToProcess.class,
      responseType = MessageFromProcess.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<MessageToProcess,
      MessageFromProcess> getStartProcessMethod() {
    io.grpc.MethodDescriptor<MessageToProcess, MessageFromProcess> getStartProcessMethod;
    // Same lazy check; the stream type changes only what is built.
    if ((getStartProcessMethod = IjentGrpcGrpc.getStartProcessMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getStartProcessMethod = IjentGrpcGrpc.getStartProcessMethod) == null) {
          // Built as BIDI_STREAMING. The server binds it with asyncBidiStreamingCall, which calls
          // the one-argument invoke of MethodHandlers.
          IjentGrpcGrpc.getStartProcessMethod = getStartProcessMethod =
              io.grpc.MethodDescriptor.<MessageToProcess, MessageFromProcess>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "StartProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MessageToProcess.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MessageFromProcess.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("StartProcess"))
              .build();
        }
      }
    }
    // The server id METHODID_START_PROCESS is 38, not 26, because every bidirectional method is
    // numbered after all request-taking methods. This keeps the two invoke switches on separate id
    // ranges.
    return getStartProcessMethod;
  }

  /**
   * Cache for AttachProcessStdout: one Pid opens a stream of MessageFromProcessStream messages.
   */
  private static volatile io.grpc.MethodDescriptor<Pid,
      MessageFromProcessStream> getAttachProcessStdoutMethod;

  /**
   * SERVER_STREAMING; the blocking stub returns Iterator<MessageFromProcessStream> and the future
   * stub omits it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "AttachProcessStdout",
      requestType = Pid.class,
      responseType = MessageFromProcessStream.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<Pid,
      MessageFromProcessStream> getAttachProcessStdoutMethod() {
    io.grpc.MethodDescriptor<Pid, MessageFromProcessStream> getAttachProcessStdoutMethod;
    // Unlocked check.
    if ((getAttachProcessStdoutMethod = IjentGrpcGrpc.getAttachProcessStdoutMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getAttachProcessStdoutMethod = IjentGrpcGrpc.getAttachProcessStdoutMethod) == null) {
          // Built with the SERVER_STREAMING type and the Pid and MessageFromProcessStream
          // marshallers.
          IjentGrpcGrpc.getAttachProcessStdoutMethod = getAttachProcessStdoutMethod =
              io.grpc.MethodDescriptor.<Pid, MessageFromProcessStream>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AttachProcessStdout"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Pid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MessageFromProcessStream.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("AttachProcessStdout"))
              .build();
        }
      }
    }
    // Server id METHODID_ATTACH_PROCESS_STDOUT (26), handled by the request-taking invoke.
    return getAttachProcessStdoutMethod;
  }

  /**
   * Cache for AttachProcessStderr. It shares Pid and MessageFromProcessStream with the stdout
   * variant, so on the wire the two differ only by name.
   */
  private static volatile io.grpc.MethodDescriptor<Pid,
      MessageFromProcessStream> getAttachProcessStderrMethod;

  /**
   * SERVER_STREAMING, full name ijent_grpc.IjentGrpc/AttachProcessStderr.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "AttachProcessStderr",
      requestType = Pid.class,
      responseType = MessageFromProcessStream.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<Pid,
      MessageFromProcessStream> getAttachProcessStderrMethod() {
    io.grpc.MethodDescriptor<Pid, MessageFromProcessStream> getAttachProcessStderrMethod;
    // Fast path read.
    if ((getAttachProcessStderrMethod = IjentGrpcGrpc.getAttachProcessStderrMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getAttachProcessStderrMethod = IjentGrpcGrpc.getAttachProcessStderrMethod) == null) {
          // The name "AttachProcessStderr" must appear in both the full name and the schema
          // supplier so that routing and reflection agree.
          IjentGrpcGrpc.getAttachProcessStderrMethod = getAttachProcessStderrMethod =
              io.grpc.MethodDescriptor.<Pid, MessageFromProcessStream>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AttachProcessStderr"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Pid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MessageFromProcessStream.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("AttachProcessStderr"))
              .build();
        }
      }
    }
    // Server id METHODID_ATTACH_PROCESS_STDERR (27).
    return getAttachProcessStderrMethod;
  }

  /**
   * Cache for TerminateProcess, another Pid to Nothing unary method.
   */
  private static volatile io.grpc.MethodDescriptor<Pid,
      Nothing> getTerminateProcessMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/TerminateProcess.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "TerminateProcess",
      requestType = Pid.class,
      responseType = Nothing.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Pid,
      Nothing> getTerminateProcessMethod() {
    io.grpc.MethodDescriptor<Pid, Nothing> getTerminateProcessMethod;
    // Unlocked check.
    if ((getTerminateProcessMethod = IjentGrpcGrpc.getTerminateProcessMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getTerminateProcessMethod = IjentGrpcGrpc.getTerminateProcessMethod) == null) {
          // Built with Pid and Nothing marshallers under the class lock.
          IjentGrpcGrpc.getTerminateProcessMethod = getTerminateProcessMethod =
              io.grpc.MethodDescriptor.<Pid, Nothing>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "TerminateProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Pid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("TerminateProcess"))
              .build();
        }
      }
    }
    // Server id METHODID_TERMINATE_PROCESS (28).
    return getTerminateProcessMethod;
  }

  /**
   * Cache for ListenOnUnixSocket, a bidirectional stream of ListenOnUnixSocketIn requests and
   * ListenOnUnixSocketOut replies.
   */
  private static volatile io.grpc.MethodDescriptor<ListenOnUnixSocketIn,
      ListenOnUnixSocketOut> getListenOnUnixSocketMethod;

  /**
   * BIDI_STREAMING; only the async stub offers it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ListenOnUnixSocket",
      requestType = ListenOnUnixSocketIn.class,
      responseType = ListenOnUnixSocketOut.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<ListenOnUnixSocketIn,
      ListenOnUnixSocketOut> getListenOnUnixSocketMethod() {
    io.grpc.MethodDescriptor<ListenOnUnixSocketIn, ListenOnUnixSocketOut> getListenOnUnixSocketMethod;
    // Fast path read.
    if ((getListenOnUnixSocketMethod = IjentGrpcGrpc.getListenOnUnixSocketMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getListenOnUnixSocketMethod = IjentGrpcGrpc.getListenOnUnixSocketMethod) == null) {
          // Built as BIDI_STREAMING with the In and Out message marshallers.
          IjentGrpcGrpc.getListenOnUnixSocketMethod = getListenOnUnixSocketMethod =
              io.grpc.MethodDescriptor.<ListenOnUnixSocketIn, ListenOnUnixSocketOut>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ListenOnUnixSocket"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListenOnUnixSocketIn.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListenOnUnixSocketOut.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ListenOnUnixSocket"))
              .build();
        }
      }
    }
    // Server id METHODID_LISTEN_ON_UNIX_SOCKET (39), handled by the one-argument invoke.
    return getListenOnUnixSocketMethod;
  }

  /**
   * Cache for ForwardLocalPort, bidirectional, with ClientRequest messages out and ClientResponse
   * messages in.
   */
  private static volatile io.grpc.MethodDescriptor<ClientRequest,
      ClientResponse> getForwardLocalPortMethod;

  /**
   * BIDI_STREAMING, full name ijent_grpc.IjentGrpc/ForwardLocalPort.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ForwardLocalPort",
      requestType = ClientRequest.class,
      responseType = ClientResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<ClientRequest,
      ClientResponse> getForwardLocalPortMethod() {
    io.grpc.MethodDescriptor<ClientRequest, ClientResponse> getForwardLocalPortMethod;
    // Unlocked check.
    if ((getForwardLocalPortMethod = IjentGrpcGrpc.getForwardLocalPortMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getForwardLocalPortMethod = IjentGrpcGrpc.getForwardLocalPortMethod) == null) {
          // The marshallers use the ClientRequest and ClientResponse default instances.
          IjentGrpcGrpc.getForwardLocalPortMethod = getForwardLocalPortMethod =
              io.grpc.MethodDescriptor.<ClientRequest, ClientResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ForwardLocalPort"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ClientRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ClientResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ForwardLocalPort"))
              .build();
        }
      }
    }
    // Server id METHODID_FORWARD_LOCAL_PORT (40).
    return getForwardLocalPortMethod;
  }

  /**
   * Cache for ForwardRemotePort, bidirectional, with ServerRequest messages out and ServerResponse
   * messages in.
   */
  private static volatile io.grpc.MethodDescriptor<ServerRequest,
      ServerResponse> getForwardRemotePortMethod;

  /**
   * BIDI_STREAMING, full name ijent_grpc.IjentGrpc/ForwardRemotePort.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ForwardRemotePort",
      requestType = ServerRequest.class,
      responseType = ServerResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<ServerRequest,
      ServerResponse> getForwardRemotePortMethod() {
    io.grpc.MethodDescriptor<ServerRequest, ServerResponse> getForwardRemotePortMethod;
    // Fast path read.
    if ((getForwardRemotePortMethod = IjentGrpcGrpc.getForwardRemotePortMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getForwardRemotePortMethod = IjentGrpcGrpc.getForwardRemotePortMethod) == null) {
          // Built with the ServerRequest and ServerResponse marshallers.
          IjentGrpcGrpc.getForwardRemotePortMethod = getForwardRemotePortMethod =
              io.grpc.MethodDescriptor.<ServerRequest, ServerResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ForwardRemotePort"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ServerRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ServerResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("ForwardRemotePort"))
              .build();
        }
      }
    }
    // Server id METHODID_FORWARD_REMOTE_PORT (41).
    return getForwardRemotePortMethod;
  }

  /**
   * Cache for IjentInfo, a Nothing request answered by IjentInfoResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Nothing,
      IjentInfoResponse> getIjentInfoMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/IjentInfo.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "IjentInfo",
      requestType = Nothing.class,
      responseType = IjentInfoResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Nothing,
      IjentInfoResponse> getIjentInfoMethod() {
    io.grpc.MethodDescriptor<Nothing, IjentInfoResponse> getIjentInfoMethod;
    // Unlocked check.
    if ((getIjentInfoMethod = IjentGrpcGrpc.getIjentInfoMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getIjentInfoMethod = IjentGrpcGrpc.getIjentInfoMethod) == null) {
          // Built with the Nothing and IjentInfoResponse marshallers.
          IjentGrpcGrpc.getIjentInfoMethod = getIjentInfoMethod =
              io.grpc.MethodDescriptor.<Nothing, IjentInfoResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "IjentInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  IjentInfoResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("IjentInfo"))
              .build();
        }
      }
    }
    // Server id METHODID_IJENT_INFO (29), which follows TerminateProcess (28) in the
    // request-taking range.
    return getIjentInfoMethod;
  }

  /**
   * Descriptor cache for GetEnvVariables.
   */
  private static volatile io.grpc.MethodDescriptor<GetEnvVariablesRequest,
      GetEnvVariablesResponse> getGetEnvVariablesMethod;

  /**
   * Unary, GetEnvVariablesRequest to GetEnvVariablesResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetEnvVariables",
      requestType = GetEnvVariablesRequest.class,
      responseType = GetEnvVariablesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetEnvVariablesRequest,
      GetEnvVariablesResponse> getGetEnvVariablesMethod() {
    io.grpc.MethodDescriptor<GetEnvVariablesRequest, GetEnvVariablesResponse> getGetEnvVariablesMethod;
    // Fast path read.
    if ((getGetEnvVariablesMethod = IjentGrpcGrpc.getGetEnvVariablesMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getGetEnvVariablesMethod = IjentGrpcGrpc.getGetEnvVariablesMethod) == null) {
          // Built once under the shared lock.
          IjentGrpcGrpc.getGetEnvVariablesMethod = getGetEnvVariablesMethod =
              io.grpc.MethodDescriptor.<GetEnvVariablesRequest, GetEnvVariablesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetEnvVariables"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetEnvVariablesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetEnvVariablesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("GetEnvVariables"))
              .build();
        }
      }
    }
    // Server id METHODID_GET_ENV_VARIABLES (30).
    return getGetEnvVariablesMethod;
  }

  /**
   * Cache for FindExeInPath, whose reply is a Paths message, the same type GetRootDirectories
   * returns.
   */
  private static volatile io.grpc.MethodDescriptor<FindExeInPathRequest,
      Paths> getFindExeInPathMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/FindExeInPath.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "FindExeInPath",
      requestType = FindExeInPathRequest.class,
      responseType = Paths.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FindExeInPathRequest,
      Paths> getFindExeInPathMethod() {
    io.grpc.MethodDescriptor<FindExeInPathRequest, Paths> getFindExeInPathMethod;
    // Unlocked check.
    if ((getFindExeInPathMethod = IjentGrpcGrpc.getFindExeInPathMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getFindExeInPathMethod = IjentGrpcGrpc.getFindExeInPathMethod) == null) {
          // Built with the FindExeInPathRequest and Paths marshallers.
          IjentGrpcGrpc.getFindExeInPathMethod = getFindExeInPathMethod =
              io.grpc.MethodDescriptor.<FindExeInPathRequest, Paths>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "FindExeInPath"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FindExeInPathRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Paths.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("FindExeInPath"))
              .build();
        }
      }
    }
    // Server id METHODID_FIND_EXE_IN_PATH (31).
    return getFindExeInPathMethod;
  }

  /**
   * Cache for CreateExternalCli, server-streaming: one CreateExternalCliRequest, then any number
   * of CreateExternalCliResponse messages.
   */
  private static volatile io.grpc.MethodDescriptor<CreateExternalCliRequest,
      CreateExternalCliResponse> getCreateExternalCliMethod;

  /**
   * SERVER_STREAMING; the blocking stub returns an Iterator and the future stub omits it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CreateExternalCli",
      requestType = CreateExternalCliRequest.class,
      responseType = CreateExternalCliResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<CreateExternalCliRequest,
      CreateExternalCliResponse> getCreateExternalCliMethod() {
    io.grpc.MethodDescriptor<CreateExternalCliRequest, CreateExternalCliResponse> getCreateExternalCliMethod;
    // Fast path read.
    if ((getCreateExternalCliMethod = IjentGrpcGrpc.getCreateExternalCliMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getCreateExternalCliMethod = IjentGrpcGrpc.getCreateExternalCliMethod) == null) {
          // Built as SERVER_STREAMING.
          IjentGrpcGrpc.getCreateExternalCliMethod = getCreateExternalCliMethod =
              io.grpc.MethodDescriptor.<CreateExternalCliRequest, CreateExternalCliResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CreateExternalCli"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateExternalCliRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateExternalCliResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("CreateExternalCli"))
              .build();
        }
      }
    }
    // Server id METHODID_CREATE_EXTERNAL_CLI (32).
    return getCreateExternalCliMethod;
  }

  /**
   * Cache for DeleteExternalCli, which takes a bare Path rather than a dedicated request message.
   */
  private static volatile io.grpc.MethodDescriptor<Path,
      DeleteExternalCliResponse> getDeleteExternalCliMethod;

  /**
   * Unary, Path to DeleteExternalCliResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteExternalCli",
      requestType = Path.class,
      responseType = DeleteExternalCliResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Path,
      DeleteExternalCliResponse> getDeleteExternalCliMethod() {
    io.grpc.MethodDescriptor<Path, DeleteExternalCliResponse> getDeleteExternalCliMethod;
    // Unlocked check.
    if ((getDeleteExternalCliMethod = IjentGrpcGrpc.getDeleteExternalCliMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getDeleteExternalCliMethod = IjentGrpcGrpc.getDeleteExternalCliMethod) == null) {
          // The request marshaller comes from Path's default instance, shared with three other
          // methods.
          IjentGrpcGrpc.getDeleteExternalCliMethod = getDeleteExternalCliMethod =
              io.grpc.MethodDescriptor.<Path, DeleteExternalCliResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteExternalCli"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Path.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteExternalCliResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("DeleteExternalCli"))
              .build();
        }
      }
    }
    // Server id METHODID_DELETE_EXTERNAL_CLI (33).
    return getDeleteExternalCliMethod;
  }

  /**
   * Cache for AttachToExternalCli, a bidirectional stream of MessageToExternalCli out and
   * MessageFromExternalCli in.
   */
  private static volatile io.grpc.MethodDescriptor<MessageToExternalCli,
      MessageFromExternalCli> getAttachToExternalCliMethod;

  /**
   * BIDI_STREAMING; only the async stub exposes it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "AttachToExternalCli",
      requestType = MessageToExternalCli.class,
      responseType = MessageFromExternalCli.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<MessageToExternalCli,
      MessageFromExternalCli> getAttachToExternalCliMethod() {
    io.grpc.MethodDescriptor<MessageToExternalCli, MessageFromExternalCli> getAttachToExternalCliMethod;
    // Fast path read.
    if ((getAttachToExternalCliMethod = IjentGrpcGrpc.getAttachToExternalCliMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getAttachToExternalCliMethod = IjentGrpcGrpc.getAttachToExternalCliMethod) == null) {
          // Built as BIDI_STREAMING with the two external-CLI message marshallers.
          IjentGrpcGrpc.getAttachToExternalCliMethod = getAttachToExternalCliMethod =
              io.grpc.MethodDescriptor.<MessageToExternalCli, MessageFromExternalCli>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AttachToExternalCli"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MessageToExternalCli.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MessageFromExternalCli.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("AttachToExternalCli"))
              .build();
        }
      }
    }
    // Server id METHODID_ATTACH_TO_EXTERNAL_CLI (42), the highest id in the class.
    return getAttachToExternalCliMethod;
  }

  /**
   * Cache for LogLevel, a LogLevelRequest answered by Nothing.
   */
  private static volatile io.grpc.MethodDescriptor<LogLevelRequest,
      Nothing> getLogLevelMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/LogLevel.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "LogLevel",
      requestType = LogLevelRequest.class,
      responseType = Nothing.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<LogLevelRequest,
      Nothing> getLogLevelMethod() {
    io.grpc.MethodDescriptor<LogLevelRequest, Nothing> getLogLevelMethod;
    // Unlocked check.
    if ((getLogLevelMethod = IjentGrpcGrpc.getLogLevelMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getLogLevelMethod = IjentGrpcGrpc.getLogLevelMethod) == null) {
          // Built with the LogLevelRequest and Nothing marshallers.
          IjentGrpcGrpc.getLogLevelMethod = getLogLevelMethod =
              io.grpc.MethodDescriptor.<LogLevelRequest, Nothing>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "LogLevel"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  LogLevelRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("LogLevel"))
              .build();
        }
      }
    }
    // Server id METHODID_LOG_LEVEL (34).
    return getLogLevelMethod;
  }

  /**
   * Cache for WatchChanges: a Nothing request opens a stream of WatchEvent messages.
   */
  private static volatile io.grpc.MethodDescriptor<Nothing,
      WatchEvent> getWatchChangesMethod;

  /**
   * SERVER_STREAMING. Clients read events from an Iterator (blocking stub) or an observer (async
   * stub); the future stub omits it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "WatchChanges",
      requestType = Nothing.class,
      responseType = WatchEvent.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<Nothing,
      WatchEvent> getWatchChangesMethod() {
    io.grpc.MethodDescriptor<Nothing, WatchEvent> getWatchChangesMethod;
    // Fast path read.
    if ((getWatchChangesMethod = IjentGrpcGrpc.getWatchChangesMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getWatchChangesMethod = IjentGrpcGrpc.getWatchChangesMethod) == null) {
          // Built as SERVER_STREAMING with the Nothing and WatchEvent marshallers.
          IjentGrpcGrpc.getWatchChangesMethod = getWatchChangesMethod =
              io.grpc.MethodDescriptor.<Nothing, WatchEvent>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "WatchChanges"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Nothing.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WatchEvent.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("WatchChanges"))
              .build();
        }
      }
    }
    // Server id METHODID_WATCH_CHANGES (35).
    return getWatchChangesMethod;
  }

  /**
   * Cache for AddWatchRoots, WatchRequest to WatchResult.
   */
  private static volatile io.grpc.MethodDescriptor<WatchRequest,
      WatchResult> getAddWatchRootsMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/AddWatchRoots.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "AddWatchRoots",
      requestType = WatchRequest.class,
      responseType = WatchResult.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<WatchRequest,
      WatchResult> getAddWatchRootsMethod() {
    io.grpc.MethodDescriptor<WatchRequest, WatchResult> getAddWatchRootsMethod;
    // Unlocked check.
    if ((getAddWatchRootsMethod = IjentGrpcGrpc.getAddWatchRootsMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getAddWatchRootsMethod = IjentGrpcGrpc.getAddWatchRootsMethod) == null) {
          // Built with WatchRequest and WatchResult marshallers.
          IjentGrpcGrpc.getAddWatchRootsMethod = getAddWatchRootsMethod =
              io.grpc.MethodDescriptor.<WatchRequest, WatchResult>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AddWatchRoots"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WatchRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WatchResult.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("AddWatchRoots"))
              .build();
        }
      }
    }
    // Server id METHODID_ADD_WATCH_ROOTS (36).
    return getAddWatchRootsMethod;
  }

  /**
   * Cache for Unwatch, UnwatchRequest to UnwatchResult.
   */
  private static volatile io.grpc.MethodDescriptor<UnwatchRequest,
      UnwatchResult> getUnwatchMethod;

  /**
   * Unary, full name ijent_grpc.IjentGrpc/Unwatch.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Unwatch",
      requestType = UnwatchRequest.class,
      responseType = UnwatchResult.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<UnwatchRequest,
      UnwatchResult> getUnwatchMethod() {
    io.grpc.MethodDescriptor<UnwatchRequest, UnwatchResult> getUnwatchMethod;
    // Fast path read.
    if ((getUnwatchMethod = IjentGrpcGrpc.getUnwatchMethod) == null) {
      synchronized (IjentGrpcGrpc.class) {
        if ((getUnwatchMethod = IjentGrpcGrpc.getUnwatchMethod) == null) {
          // Last lazily built descriptor; getServiceDescriptor adds it last as well.
          IjentGrpcGrpc.getUnwatchMethod = getUnwatchMethod =
              io.grpc.MethodDescriptor.<UnwatchRequest, UnwatchResult>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Unwatch"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UnwatchRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UnwatchResult.getDefaultInstance()))
              .setSchemaDescriptor(new IjentGrpcMethodDescriptorSupplier("Unwatch"))
              .build();
        }
      }
    }
    // Server id METHODID_UNWATCH (37), the highest id handled by the request-taking invoke.
    return getUnwatchMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static IjentGrpcStub newStub(io.grpc.Channel channel) {
    // An anonymous factory lets AbstractStub.newStub create the first stub with default call
    // options without exposing the private constructor.
    io.grpc.stub.AbstractStub.StubFactory<IjentGrpcStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<IjentGrpcStub>() {
        @java.lang.Override
        public IjentGrpcStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // The factory is called with the channel and the options chosen by AbstractStub.newStub.
          return new IjentGrpcStub(channel, callOptions);
        }
      };
    // Returns a stub using CallOptions.DEFAULT. Derived stubs, for example with a deadline, are
    // produced through build() and share the same channel.
    return IjentGrpcStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static IjentGrpcBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the blocking flavor, whose constructor is also private.
    io.grpc.stub.AbstractStub.StubFactory<IjentGrpcBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<IjentGrpcBlockingStub>() {
        @java.lang.Override
        public IjentGrpcBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new IjentGrpcBlockingStub(channel, callOptions);
        }
      };
    // The blocking stub created here exposes unary and server-streaming methods only.
    return IjentGrpcBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static IjentGrpcFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future flavor, whose methods return ListenableFuture.
    io.grpc.stub.AbstractStub.StubFactory<IjentGrpcFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<IjentGrpcFutureStub>() {
        @java.lang.Override
        public IjentGrpcFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new IjentGrpcFutureStub(channel, callOptions);
        }
      };
    // The future stub covers unary methods only; streaming methods cannot be expressed as one
    // future.
    return IjentGrpcFutureStub.newStub(factory, channel);
  }

  /**
   * Server contract: one default method per RPC. An implementation overrides only what it
   * supports; any method left alone answers with UNIMPLEMENTED.
   */
  public interface AsyncService {

    /**
     * The default reports UNIMPLEMENTED through the observer, using the descriptor so the status
     * names this method.
     */
    default void canonicalize(Path request,
        io.grpc.stub.StreamObserver<CanonicalizeResult> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCanonicalizeMethod(), responseObserver);
    }

    /**
     * Overriding implementations must finish with exactly one onNext then onCompleted, or with
     * onError, on the observer.
     */
    default void createSymbolicLink(CreateSymbolicLinkRequest request,
        io.grpc.stub.StreamObserver<CreateSymbolicLinkResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateSymbolicLinkMethod(), responseObserver);
    }

    /**
     * Default UNIMPLEMENTED; the request argument is ignored.
     */
    default void createTemporaryEntry(CreateTemporaryEntryRequest request,
        io.grpc.stub.StreamObserver<CreateTemporaryEntryResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateTemporaryEntryMethod(), responseObserver);
    }

    /**
     * The Nothing request still arrives as a message and is ignored by this default.
     */
    default void getRootDirectories(Nothing request,
        io.grpc.stub.StreamObserver<Paths> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetRootDirectoriesMethod(), responseObserver);
    }

    default void getUserHome(Nothing request,
        io.grpc.stub.StreamObserver<Path> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetUserHomeMethod(), responseObserver);
    }

    /**
     * ListDirectory and ListDirectoryWithAttrs are separate defaults, so overriding one leaves the
     * other unimplemented.
     */
    default void listDirectory(ListDirectoryRequest request,
        io.grpc.stub.StreamObserver<ListDirectoryResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListDirectoryMethod(), responseObserver);
    }

    default void listDirectoryWithAttrs(ListDirectoryRequest request,
        io.grpc.stub.StreamObserver<ListDirectoryResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListDirectoryWithAttrsMethod(), responseObserver);
    }

    /**
     * Default UNIMPLEMENTED for a Path in, Path out call.
     */
    default void makeAbsolutePath(Path request,
        io.grpc.stub.StreamObserver<Path> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMakeAbsolutePathMethod(), responseObserver);
    }

    default void sameFile(SameFileRequest request,
        io.grpc.stub.StreamObserver<SameFileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSameFileMethod(), responseObserver);
    }

    default void stat(StatRequest request,
        io.grpc.stub.StreamObserver<StatResult> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStatMethod(), responseObserver);
    }

    default void createDirectory(CreateDirectoryRequest request,
        io.grpc.stub.StreamObserver<CreateDirectoryResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateDirectoryMethod(), responseObserver);
    }

    default void delete(DeleteRequest request,
        io.grpc.stub.StreamObserver<DeleteResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteMethod(), responseObserver);
    }

    default void copy(CopyRequest request,
        io.grpc.stub.StreamObserver<CopyResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCopyMethod(), responseObserver);
    }

    default void moveEntry(MoveRequest request,
        io.grpc.stub.StreamObserver<MoveResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMoveEntryMethod(), responseObserver);
    }

    default void changeAttributes(ChangeAttributesRequest request,
        io.grpc.stub.StreamObserver<ChangeAttributesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getChangeAttributesMethod(), responseObserver);
    }

    default void fileStoreInfo(FileStoreRequest request,
        io.grpc.stub.StreamObserver<FileStoreResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getFileStoreInfoMethod(), responseObserver);
    }

    /**
     * WalkDirectory streams replies but takes one request, so its default uses the same unary
     * helper; an override may call onNext many times before onCompleted.
     */
    default void walkDirectory(WalkDirectoryRequest request,
        io.grpc.stub.StreamObserver<WalkDirectoryMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getWalkDirectoryMethod(), responseObserver);
    }

    default void closeFile(CloseFileRequest request,
        io.grpc.stub.StreamObserver<CloseFileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseFileMethod(), responseObserver);
    }

    default void openFile(OpenFileRequest request,
        io.grpc.stub.StreamObserver<OpenFileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOpenFileMethod(), responseObserver);
    }

    default void read(ReadRequest request,
        io.grpc.stub.StreamObserver<ReadResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReadMethod(), responseObserver);
    }

    default void seek(SeekRequest request,
        io.grpc.stub.StreamObserver<SeekResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSeekMethod(), responseObserver);
    }

    default void write(WriteRequest request,
        io.grpc.stub.StreamObserver<WriteResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getWriteMethod(), responseObserver);
    }

    default void truncate(TruncateRequest request,
        io.grpc.stub.StreamObserver<TruncateResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getTruncateMethod(), responseObserver);
    }

    /**
     * The Pid to Nothing defaults for interrupt, kill and terminate are independent; each needs
     * its own override.
     */
    default void interruptProcess(Pid request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInterruptProcessMethod(), responseObserver);
    }

    default void killProcess(Pid request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getKillProcessMethod(), responseObserver);
    }

    default void resizePty(ResizePtyRequest request,
        io.grpc.stub.StreamObserver<ResizePtyResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getResizePtyMethod(), responseObserver);
    }

    /**
     * Bidirectional default: the method returns the observer that receives client messages. Here
     * it reports UNIMPLEMENTED and returns an observer that discards whatever the client sends.
     */
    default io.grpc.stub.StreamObserver<MessageToProcess> startProcess(
        io.grpc.stub.StreamObserver<MessageFromProcess> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getStartProcessMethod(), responseObserver);
    }

    /**
     * Server-streaming default; an override can stream stdout messages through repeated onNext
     * calls.
     */
    default void attachProcessStdout(Pid request,
        io.grpc.stub.StreamObserver<MessageFromProcessStream> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAttachProcessStdoutMethod(), responseObserver);
    }

    default void attachProcessStderr(Pid request,
        io.grpc.stub.StreamObserver<MessageFromProcessStream> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAttachProcessStderrMethod(), responseObserver);
    }

    default void terminateProcess(Pid request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getTerminateProcessMethod(), responseObserver);
    }

    /**
     * An override must return a request observer for incoming ListenOnUnixSocketIn messages and
     * write ListenOnUnixSocketOut replies to responseObserver.
     */
    default io.grpc.stub.StreamObserver<ListenOnUnixSocketIn> listenOnUnixSocket(
        io.grpc.stub.StreamObserver<ListenOnUnixSocketOut> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getListenOnUnixSocketMethod(), responseObserver);
    }

    /**
     * Bidirectional default for ForwardLocalPort; ClientRequest messages arrive on the returned
     * observer.
     */
    default io.grpc.stub.StreamObserver<ClientRequest> forwardLocalPort(
        io.grpc.stub.StreamObserver<ClientResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getForwardLocalPortMethod(), responseObserver);
    }

    /**
     * Bidirectional default for ForwardRemotePort; ServerRequest messages arrive on the returned
     * observer.
     */
    default io.grpc.stub.StreamObserver<ServerRequest> forwardRemotePort(
        io.grpc.stub.StreamObserver<ServerResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getForwardRemotePortMethod(), responseObserver);
    }

    default void ijentInfo(Nothing request,
        io.grpc.stub.StreamObserver<IjentInfoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getIjentInfoMethod(), responseObserver);
    }

    default void getEnvVariables(GetEnvVariablesRequest request,
        io.grpc.stub.StreamObserver<GetEnvVariablesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetEnvVariablesMethod(), responseObserver);
    }

    default void findExeInPath(FindExeInPathRequest request,
        io.grpc.stub.StreamObserver<Paths> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getFindExeInPathMethod(), responseObserver);
    }

    /**
     * Server-streaming, so it takes the same unary-style unimplemented helper as the other
     * single-request methods.
     */
    default void createExternalCli(CreateExternalCliRequest request,
        io.grpc.stub.StreamObserver<CreateExternalCliResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateExternalCliMethod(), responseObserver);
    }

    default void deleteExternalCli(Path request,
        io.grpc.stub.StreamObserver<DeleteExternalCliResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteExternalCliMethod(), responseObserver);
    }

    /**
     * Bidirectional default for the external CLI attachment.
     */
    default io.grpc.stub.StreamObserver<MessageToExternalCli> attachToExternalCli(
        io.grpc.stub.StreamObserver<MessageFromExternalCli> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getAttachToExternalCliMethod(), responseObserver);
    }

    default void logLevel(LogLevelRequest request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLogLevelMethod(), responseObserver);
    }

    /**
     * WatchChanges default; an override would keep the stream open and push WatchEvent messages.
     */
    default void watchChanges(Nothing request,
        io.grpc.stub.StreamObserver<WatchEvent> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getWatchChangesMethod(), responseObserver);
    }

    default void addWatchRoots(WatchRequest request,
        io.grpc.stub.StreamObserver<WatchResult> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAddWatchRootsMethod(), responseObserver);
    }

    default void unwatch(UnwatchRequest request,
        io.grpc.stub.StreamObserver<UnwatchResult> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUnwatchMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service IjentGrpc.
   */
  public static abstract class IjentGrpcImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot change how they are registered: binding always goes through the
     * static bindService, with this instance as the target of every dispatched call.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return IjentGrpcGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service IjentGrpc.
   */
  public static final class IjentGrpcStub
      extends io.grpc.stub.AbstractAsyncStub<IjentGrpcStub> {
    /**
     * Private; instances come from newStub or from build() on an existing stub.
     */
    private IjentGrpcStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub when a with-method changes options; returns a fresh immutable stub,
     * so the original keeps its old options.
     */
    @java.lang.Override
    protected IjentGrpcStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new IjentGrpcStub(channel, callOptions);
    }

    /**
     * Opens a new call per invocation. asyncUnaryCall sends the request, half-closes, and delivers
     * the reply or error to the observer without blocking.
     */
    public void canonicalize(Path request,
        io.grpc.stub.StreamObserver<CanonicalizeResult> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCanonicalizeMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Each invocation creates its own ClientCall with the stub's current call options, such as
     * deadline.
     */
    public void createSymbolicLink(CreateSymbolicLinkRequest request,
        io.grpc.stub.StreamObserver<CreateSymbolicLinkResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateSymbolicLinkMethod(), getCallOptions()), request, responseObserver);
    }

    public void createTemporaryEntry(CreateTemporaryEntryRequest request,
        io.grpc.stub.StreamObserver<CreateTemporaryEntryResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateTemporaryEntryMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Even with a Nothing request, a message is sent; the observer gets a Paths reply or onError.
     */
    public void getRootDirectories(Nothing request,
        io.grpc.stub.StreamObserver<Paths> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetRootDirectoriesMethod(), getCallOptions()), request, responseObserver);
    }

    public void getUserHome(Nothing request,
        io.grpc.stub.StreamObserver<Path> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetUserHomeMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Uses the ListDirectory descriptor, so the server dispatches to listDirectory, not
     * listDirectoryWithAttrs.
     */
    public void listDirectory(ListDirectoryRequest request,
        io.grpc.stub.StreamObserver<ListDirectoryResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListDirectoryMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Uses the ListDirectoryWithAttrs descriptor; the same message types, but routed to id 6 on
     * the server.
     */
    public void listDirectoryWithAttrs(ListDirectoryRequest request,
        io.grpc.stub.StreamObserver<ListDirectoryResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListDirectoryWithAttrsMethod(), getCallOptions()), request, responseObserver);
    }

    public void makeAbsolutePath(Path request,
        io.grpc.stub.StreamObserver<Path> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMakeAbsolutePathMethod(), getCallOptions()), request, responseObserver);
    }

    public void sameFile(SameFileRequest request,
        io.grpc.stub.StreamObserver<SameFileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSameFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void stat(StatRequest request,
        io.grpc.stub.StreamObserver<StatResult> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStatMethod(), getCallOptions()), request, responseObserver);
    }

    public void createDirectory(CreateDirectoryRequest request,
        io.grpc.stub.StreamObserver<CreateDirectoryResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateDirectoryMethod(), getCallOptions()), request, responseObserver);
    }

    public void delete(DeleteRequest request,
        io.grpc.stub.StreamObserver<DeleteResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteMethod(), getCallOptions()), request, responseObserver);
    }

    public void copy(CopyRequest request,
        io.grpc.stub.StreamObserver<CopyResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCopyMethod(), getCallOptions()), request, responseObserver);
    }

    public void moveEntry(MoveRequest request,
        io.grpc.stub.StreamObserver<MoveResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMoveEntryMethod(), getCallOptions()), request, responseObserver);
    }

    public void changeAttributes(ChangeAttributesRequest request,
        io.grpc.stub.StreamObserver<ChangeAttributesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getChangeAttributesMethod(), getCallOptions()), request, responseObserver);
    }

    public void fileStoreInfo(FileStoreRequest request,
        io.grpc.stub.StreamObserver<FileStoreResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getFileStoreInfoMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming: the observer's onNext fires once per WalkDirectoryMessage, then
     * onCompleted or onError ends the stream.
     */
    public void walkDirectory(WalkDirectoryRequest request,
        io.grpc.stub.StreamObserver<WalkDirectoryMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getWalkDirectoryMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeFile(CloseFileRequest request,
        io.grpc.stub.StreamObserver<CloseFileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void openFile(OpenFileRequest request,
        io.grpc.stub.StreamObserver<OpenFileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getOpenFileMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Unary read; the observer receives one ReadResponse.
     */
    public void read(ReadRequest request,
        io.grpc.stub.StreamObserver<ReadResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReadMethod(), getCallOptions()), request, responseObserver);
    }

    public void seek(SeekRequest request,
        io.grpc.stub.StreamObserver<SeekResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSeekMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Unary write; the observer receives one WriteResponse or an error.
     */
    public void write(WriteRequest request,
        io.grpc.stub.StreamObserver<WriteResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getWriteMethod(), getCallOptions()), request, responseObserver);
    }

    public void truncate(TruncateRequest request,
        io.grpc.stub.StreamObserver<TruncateResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getTruncateMethod(), getCallOptions()), request, responseObserver);
    }

    public void interruptProcess(Pid request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInterruptProcessMethod(), getCallOptions()), request, responseObserver);
    }

    public void killProcess(Pid request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getKillProcessMethod(), getCallOptions()), request, responseObserver);
    }

    public void resizePty(ResizePtyRequest request,
        io.grpc.stub.StreamObserver<ResizePtyResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getResizePtyMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Returns the request observer. Callers push MessageToProcess with onNext and call onCompleted
     * to half-close. Replies arrive on responseObserver independently of what is sent.
     */
    public io.grpc.stub.StreamObserver<MessageToProcess> startProcess(
        io.grpc.stub.StreamObserver<MessageFromProcess> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getStartProcessMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Server-streaming: stdout messages arrive on the observer until the server completes the
     * stream.
     */
    public void attachProcessStdout(Pid request,
        io.grpc.stub.StreamObserver<MessageFromProcessStream> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getAttachProcessStdoutMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Same as stdout but on the AttachProcessStderr descriptor, so the server dispatches id 27.
     */
    public void attachProcessStderr(Pid request,
        io.grpc.stub.StreamObserver<MessageFromProcessStream> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getAttachProcessStderrMethod(), getCallOptions()), request, responseObserver);
    }

    public void terminateProcess(Pid request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getTerminateProcessMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Bidirectional: returns the observer for outgoing ListenOnUnixSocketIn messages.
     */
    public io.grpc.stub.StreamObserver<ListenOnUnixSocketIn> listenOnUnixSocket(
        io.grpc.stub.StreamObserver<ListenOnUnixSocketOut> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getListenOnUnixSocketMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Bidirectional: outgoing ClientRequest messages go through the returned observer, and
     * ClientResponse messages arrive on responseObserver.
     */
    public io.grpc.stub.StreamObserver<ClientRequest> forwardLocalPort(
        io.grpc.stub.StreamObserver<ClientResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getForwardLocalPortMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Bidirectional: outgoing ServerRequest messages go through the returned observer, and
     * ServerResponse messages arrive on responseObserver.
     */
    public io.grpc.stub.StreamObserver<ServerRequest> forwardRemotePort(
        io.grpc.stub.StreamObserver<ServerResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getForwardRemotePortMethod(), getCallOptions()), responseObserver);
    }

    public void ijentInfo(Nothing request,
        io.grpc.stub.StreamObserver<IjentInfoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getIjentInfoMethod(), getCallOptions()), request, responseObserver);
    }

    public void getEnvVariables(GetEnvVariablesRequest request,
        io.grpc.stub.StreamObserver<GetEnvVariablesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetEnvVariablesMethod(), getCallOptions()), request, responseObserver);
    }

    public void findExeInPath(FindExeInPathRequest request,
        io.grpc.stub.StreamObserver<Paths> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getFindExeInPathMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming; the observer receives each CreateExternalCliResponse.
     */
    public void createExternalCli(CreateExternalCliRequest request,
        io.grpc.stub.StreamObserver<CreateExternalCliResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getCreateExternalCliMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteExternalCli(Path request,
        io.grpc.stub.StreamObserver<DeleteExternalCliResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteExternalCliMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Bidirectional attachment; the returned observer carries MessageToExternalCli messages.
     */
    public io.grpc.stub.StreamObserver<MessageToExternalCli> attachToExternalCli(
        io.grpc.stub.StreamObserver<MessageFromExternalCli> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getAttachToExternalCliMethod(), getCallOptions()), responseObserver);
    }

    public void logLevel(LogLevelRequest request,
        io.grpc.stub.StreamObserver<Nothing> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLogLevelMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming watch; the observer keeps receiving WatchEvent messages until the stream
     * ends.
     */
    public void watchChanges(Nothing request,
        io.grpc.stub.StreamObserver<WatchEvent> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getWatchChangesMethod(), getCallOptions()), request, responseObserver);
    }

    public void addWatchRoots(WatchRequest request,
        io.grpc.stub.StreamObserver<WatchResult> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAddWatchRootsMethod(), getCallOptions()), request, responseObserver);
    }

    public void unwatch(UnwatchRequest request,
        io.grpc.stub.StreamObserver<UnwatchResult> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUnwatchMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service IjentGrpc.
   */
  public static final class IjentGrpcBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<IjentGrpcBlockingStub> {
    /**
     * Private; created via newBlockingStub or build().
     */
    private IjentGrpcBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Rebuilds the stub with new options for AbstractStub's with-methods.
     */
    @java.lang.Override
    protected IjentGrpcBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new IjentGrpcBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the reply arrives. A non-OK status is thrown as
     * StatusRuntimeException instead of being returned.
     */
    public CanonicalizeResult canonicalize(Path request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCanonicalizeMethod(), getCallOptions(), request);
    }

    public CreateSymbolicLinkResponse createSymbolicLink(CreateSymbolicLinkRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateSymbolicLinkMethod(), getCallOptions(), request);
    }

    public CreateTemporaryEntryResponse createTemporaryEntry(CreateTemporaryEntryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateTemporaryEntryMethod(), getCallOptions(), request);
    }

    /**
     * Blocks for the Paths reply to a Nothing request.
     */
    public Paths getRootDirectories(Nothing request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetRootDirectoriesMethod(), getCallOptions(), request);
    }

    public Path getUserHome(Nothing request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetUserHomeMethod(), getCallOptions(), request);
    }

    /**
     * Blocks on the ListDirectory descriptor; the result type is the same as
     * listDirectoryWithAttrs.
     */
    public ListDirectoryResponse listDirectory(ListDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getListDirectoryMethod(), getCallOptions(), request);
    }

    public ListDirectoryResponse listDirectoryWithAttrs(ListDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getListDirectoryWithAttrsMethod(), getCallOptions(), request);
    }

    public Path makeAbsolutePath(Path request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMakeAbsolutePathMethod(), getCallOptions(), request);
    }

    public SameFileResponse sameFile(SameFileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSameFileMethod(), getCallOptions(), request);
    }

    public StatResult stat(StatRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStatMethod(), getCallOptions(), request);
    }

    public CreateDirectoryResponse createDirectory(CreateDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateDirectoryMethod(), getCallOptions(), request);
    }

    public DeleteResponse delete(DeleteRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteMethod(), getCallOptions(), request);
    }

    public CopyResponse copy(CopyRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCopyMethod(), getCallOptions(), request);
    }

    public MoveResponse moveEntry(MoveRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMoveEntryMethod(), getCallOptions(), request);
    }

    public ChangeAttributesResponse changeAttributes(ChangeAttributesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getChangeAttributesMethod(), getCallOptions(), request);
    }

    public FileStoreResponse fileStoreInfo(FileStoreRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getFileStoreInfoMethod(), getCallOptions(), request);
    }

    /**
     * Returns at once with an Iterator. hasNext and next block until the next WalkDirectoryMessage
     * or the end of the stream, and a failure status surfaces as StatusRuntimeException from the
     * iterator.
     */
    public java.util.Iterator<WalkDirectoryMessage> walkDirectory(
        WalkDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getWalkDirectoryMethod(), getCallOptions(), request);
    }

    public CloseFileResponse closeFile(CloseFileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseFileMethod(), getCallOptions(), request);
    }

    public OpenFileResponse openFile(OpenFileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getOpenFileMethod(), getCallOptions(), request);
    }

    /**
     * Blocking read returning one ReadResponse.
     */
    public ReadResponse read(ReadRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReadMethod(), getCallOptions(), request);
    }

    public SeekResponse seek(SeekRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSeekMethod(), getCallOptions(), request);
    }

    /**
     * Blocking write returning one WriteResponse.
     */
    public WriteResponse write(WriteRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getWriteMethod(), getCallOptions(), request);
    }

    public TruncateResponse truncate(TruncateRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getTruncateMethod(), getCallOptions(), request);
    }

    /**
     * Returns the Nothing reply; an error status is thrown instead.
     */
    public Nothing interruptProcess(Pid request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInterruptProcessMethod(), getCallOptions(), request);
    }

    public Nothing killProcess(Pid request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getKillProcessMethod(), getCallOptions(), request);
    }

    public ResizePtyResponse resizePty(ResizePtyRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getResizePtyMethod(), getCallOptions(), request);
    }

    /**
     * Iterator over stdout messages; each next() may block until the server sends one.
     */
    public java.util.Iterator<MessageFromProcessStream> attachProcessStdout(
        Pid request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getAttachProcessStdoutMethod(), getCallOptions(), request);
    }

    /**
     * Iterator over stderr messages, on the stderr descriptor.
     */
    public java.util.Iterator<MessageFromProcessStream> attachProcessStderr(
        Pid request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getAttachProcessStderrMethod(), getCallOptions(), request);
    }

    public Nothing terminateProcess(Pid request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getTerminateProcessMethod(), getCallOptions(), request);
    }

    public IjentInfoResponse ijentInfo(Nothing request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getIjentInfoMethod(), getCallOptions(), request);
    }

    public GetEnvVariablesResponse getEnvVariables(GetEnvVariablesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetEnvVariablesMethod(), getCallOptions(), request);
    }

    public Paths findExeInPath(FindExeInPathRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getFindExeInPathMethod(), getCallOptions(), request);
    }

    /**
     * Iterator over CreateExternalCliResponse messages.
     */
    public java.util.Iterator<CreateExternalCliResponse> createExternalCli(
        CreateExternalCliRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getCreateExternalCliMethod(), getCallOptions(), request);
    }

    public DeleteExternalCliResponse deleteExternalCli(Path request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteExternalCliMethod(), getCallOptions(), request);
    }

    public Nothing logLevel(LogLevelRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLogLevelMethod(), getCallOptions(), request);
    }

    /**
     * Iterator over WatchEvent messages; hasNext blocks while the watch stream stays open.
     */
    public java.util.Iterator<WatchEvent> watchChanges(
        Nothing request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getWatchChangesMethod(), getCallOptions(), request);
    }

    public WatchResult addWatchRoots(WatchRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAddWatchRootsMethod(), getCallOptions(), request);
    }

    public UnwatchResult unwatch(UnwatchRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUnwatchMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service IjentGrpc.
   */
  public static final class IjentGrpcFutureStub
      extends io.grpc.stub.AbstractFutureStub<IjentGrpcFutureStub> {
    /**
     * Private; created through newFutureStub or build().
     */
    private IjentGrpcFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Rebuilds with new options for the with-methods.
     */
    @java.lang.Override
    protected IjentGrpcFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new IjentGrpcFutureStub(channel, callOptions);
    }

    /**
     * Returns a ListenableFuture at once. It completes with the reply, or fails with the call's
     * status exception, and cancelling the future cancels the call.
     */
    public com.google.common.util.concurrent.ListenableFuture<CanonicalizeResult> canonicalize(
        Path request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCanonicalizeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CreateSymbolicLinkResponse> createSymbolicLink(
        CreateSymbolicLinkRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateSymbolicLinkMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CreateTemporaryEntryResponse> createTemporaryEntry(
        CreateTemporaryEntryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateTemporaryEntryMethod(), getCallOptions()), request);
    }

    /**
     * A future of the Paths reply to a Nothing request.
     */
    public com.google.common.util.concurrent.ListenableFuture<Paths> getRootDirectories(
        Nothing request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetRootDirectoriesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Path> getUserHome(
        Nothing request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetUserHomeMethod(), getCallOptions()), request);
    }

    /**
     * A future on the ListDirectory descriptor.
     */
    public com.google.common.util.concurrent.ListenableFuture<ListDirectoryResponse> listDirectory(
        ListDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getListDirectoryMethod(), getCallOptions()), request);
    }

    /**
     * A future on the ListDirectoryWithAttrs descriptor.
     */
    public com.google.common.util.concurrent.ListenableFuture<ListDirectoryResponse> listDirectoryWithAttrs(
        ListDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getListDirectoryWithAttrsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Path> makeAbsolutePath(
        Path request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMakeAbsolutePathMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SameFileResponse> sameFile(
        SameFileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSameFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<StatResult> stat(
        StatRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStatMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CreateDirectoryResponse> createDirectory(
        CreateDirectoryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateDirectoryMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeleteResponse> delete(
        DeleteRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CopyResponse> copy(
        CopyRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCopyMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<MoveResponse> moveEntry(
        MoveRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMoveEntryMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ChangeAttributesResponse> changeAttributes(
        ChangeAttributesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getChangeAttributesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FileStoreResponse> fileStoreInfo(
        FileStoreRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getFileStoreInfoMethod(), getCallOptions()), request);
    }

    /**
     * CloseFile appears in the future stub, while walkDirectory just above it in the other stubs
     * does not, being server-streaming.
     */
    public com.google.common.util.concurrent.ListenableFuture<CloseFileResponse> closeFile(
        CloseFileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<OpenFileResponse> openFile(
        OpenFileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getOpenFileMethod(), getCallOptions()), request);
    }

    /**
     * A future of one ReadResponse.
     */
    public com.google.common.util.concurrent.ListenableFuture<ReadResponse> read(
        ReadRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReadMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SeekResponse> seek(
        SeekRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSeekMethod(), getCallOptions()), request);
    }

    /**
     * A future of one WriteResponse.
     */
    public com.google.common.util.concurrent.ListenableFuture<WriteResponse> write(
        WriteRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getWriteMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<TruncateResponse> truncate(
        TruncateRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getTruncateMethod(), getCallOptions()), request);
    }

    /**
     * A future that completes with the Nothing reply.
     */
    public com.google.common.util.concurrent.ListenableFuture<Nothing> interruptProcess(
        Pid request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInterruptProcessMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Nothing> killProcess(
        Pid request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getKillProcessMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ResizePtyResponse> resizePty(
        ResizePtyRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getResizePtyMethod(), getCallOptions()), request);
    }

    /**
     * Pid to Nothing future for TerminateProcess; the attach-output streams are absent from this
     * stub.
     */
    public com.google.common.util.concurrent.ListenableFuture<Nothing> terminateProcess(
        Pid request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getTerminateProcessMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<IjentInfoResponse> ijentInfo(
        Nothing request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getIjentInfoMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetEnvVariablesResponse> getEnvVariables(
        GetEnvVariablesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetEnvVariablesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Paths> findExeInPath(
        FindExeInPathRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getFindExeInPathMethod(), getCallOptions()), request);
    }

    /**
     * A future of DeleteExternalCliResponse; createExternalCli is absent because it streams.
     */
    public com.google.common.util.concurrent.ListenableFuture<DeleteExternalCliResponse> deleteExternalCli(
        Path request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteExternalCliMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Nothing> logLevel(
        LogLevelRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLogLevelMethod(), getCallOptions()), request);
    }

    /**
     * AddWatchRoots is unary, so it has a future form, unlike watchChanges.
     */
    public com.google.common.util.concurrent.ListenableFuture<WatchResult> addWatchRoots(
        WatchRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAddWatchRootsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<UnwatchResult> unwatch(
        UnwatchRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUnwatchMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids 0 through 37 cover every unary and server-streaming method and are handled by the
   * request-taking invoke. Ids 38 through 42 are the bidirectional methods handled by the other
   * overload. Ids must stay unique, and each must sit in the range of the overload its bindService
   * wrapper calls.
   */
  private static final int METHODID_CANONICALIZE = 0;
  private static final int METHODID_CREATE_SYMBOLIC_LINK = 1;
  private static final int METHODID_CREATE_TEMPORARY_ENTRY = 2;
  /**
   * The id order follows the descriptor declaration order, except that StartProcess is moved into
   * the bidirectional range.
   */
  private static final int METHODID_GET_ROOT_DIRECTORIES = 3;
  private static final int METHODID_GET_USER_HOME = 4;
  private static final int METHODID_LIST_DIRECTORY = 5;
  private static final int METHODID_LIST_DIRECTORY_WITH_ATTRS = 6;
  private static final int METHODID_MAKE_ABSOLUTE_PATH = 7;
  private static final int METHODID_SAME_FILE = 8;
  private static final int METHODID_STAT = 9;
  private static final int METHODID_CREATE_DIRECTORY = 10;
  private static final int METHODID_DELETE = 11;
  private static final int METHODID_COPY = 12;
  private static final int METHODID_MOVE_ENTRY = 13;
  private static final int METHODID_CHANGE_ATTRIBUTES = 14;
  private static final int METHODID_FILE_STORE_INFO = 15;
  private static final int METHODID_WALK_DIRECTORY = 16;
  private static final int METHODID_CLOSE_FILE = 17;
  private static final int METHODID_OPEN_FILE = 18;
  private static final int METHODID_READ = 19;
  private static final int METHODID_SEEK = 20;
  private static final int METHODID_WRITE = 21;
  private static final int METHODID_TRUNCATE = 22;
  /**
   * The three Pid to Nothing methods take ids 23, 24 and 28, split by the resize and attach
   * entries between them.
   */
  private static final int METHODID_INTERRUPT_PROCESS = 23;
  private static final int METHODID_KILL_PROCESS = 24;
  private static final int METHODID_RESIZE_PTY = 25;
  /**
   * The stdout and stderr attach methods take ids 26 and 27, after ResizePty (25), because
   * StartProcess was moved to 38.
   */
  private static final int METHODID_ATTACH_PROCESS_STDOUT = 26;
  private static final int METHODID_ATTACH_PROCESS_STDERR = 27;
  private static final int METHODID_TERMINATE_PROCESS = 28;
  private static final int METHODID_IJENT_INFO = 29;
  private static final int METHODID_GET_ENV_VARIABLES = 30;
  private static final int METHODID_FIND_EXE_IN_PATH = 31;
  private static final int METHODID_CREATE_EXTERNAL_CLI = 32;
  private static final int METHODID_DELETE_EXTERNAL_CLI = 33;
  private static final int METHODID_LOG_LEVEL = 34;
  private static final int METHODID_WATCH_CHANGES = 35;
  private static final int METHODID_ADD_WATCH_ROOTS = 36;
  /**
   * The last id in the request-taking range; a new unary or server-streaming method would need a
   * new id, with the bidirectional ids shifted or the ranges kept apart.
   */
  private static final int METHODID_UNWATCH = 37;
  /**
   * The first bidirectional id; ids 38 to 42 follow the declaration order of the five
   * bidirectional descriptors.
   */
  private static final int METHODID_START_PROCESS = 38;
  private static final int METHODID_LISTEN_ON_UNIX_SOCKET = 39;
  private static final int METHODID_FORWARD_LOCAL_PORT = 40;
  private static final int METHODID_FORWARD_REMOTE_PORT = 41;
  /**
   * The highest id; there are 43 ids in total, one per descriptor.
   */
  private static final int METHODID_ATTACH_TO_EXTERNAL_CLI = 42;

  /**
   * A single dispatcher type implements every ServerCalls method interface. bindService creates
   * one instance per method, and the stored id picks the AsyncService method at call time.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The target implementation, shared by all 43 handler instances created in one bindService
     * call.
     */
    private final AsyncService serviceImpl;
    /**
     * Fixed at construction; it decides which switch case runs, and therefore which casts are
     * applied.
     */
    private final int methodId;

    /**
     * Package-private constructor, used only by bindService with a matching id and type pair.
     */
    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called by the unary and server-streaming wrappers with the already parsed request. The
     * unchecked casts hold only because bindService pairs each id with the descriptor of the same
     * message types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Switches on the id, not on the request's class. Types shared by several methods, such as
      // Pid or ListDirectoryRequest, cannot tell the methods apart.
      switch (methodId) {
        // Id 0: the request is cast to Path and the observer to the CanonicalizeResult observer.
        case METHODID_CANONICALIZE:
          serviceImpl.canonicalize((Path) request,
              (io.grpc.stub.StreamObserver<CanonicalizeResult>) responseObserver);
          break;
        case METHODID_CREATE_SYMBOLIC_LINK:
          serviceImpl.createSymbolicLink((CreateSymbolicLinkRequest) request,
              (io.grpc.stub.StreamObserver<CreateSymbolicLinkResponse>) responseObserver);
          break;
        case METHODID_CREATE_TEMPORARY_ENTRY:
          serviceImpl.createTemporaryEntry((CreateTemporaryEntryRequest) request,
              (io.grpc.stub.StreamObserver<CreateTemporaryEntryResponse>) responseObserver);
          break;
        case METHODID_GET_ROOT_DIRECTORIES:
          // Id 3: the Nothing request is passed through unchanged, even though it carries no
          // method-specific type.
          serviceImpl.getRootDirectories((Nothing) request,
              (io.grpc.stub.StreamObserver<Paths>) responseObserver);
          break;
        case METHODID_GET_USER_HOME:
          serviceImpl.getUserHome((Nothing) request,
              (io.grpc.stub.StreamObserver<Path>) responseObserver);
          break;
        case METHODID_LIST_DIRECTORY:
          // Ids 5 and 6 cast to the same types, and only the chosen method differs.
          serviceImpl.listDirectory((ListDirectoryRequest) request,
              (io.grpc.stub.StreamObserver<ListDirectoryResponse>) responseObserver);
          break;
        case METHODID_LIST_DIRECTORY_WITH_ATTRS:
          serviceImpl.listDirectoryWithAttrs((ListDirectoryRequest) request,
              (io.grpc.stub.StreamObserver<ListDirectoryResponse>) responseObserver);
          break;
        case METHODID_MAKE_ABSOLUTE_PATH:
          serviceImpl.makeAbsolutePath((Path) request,
              (io.grpc.stub.StreamObserver<Path>) responseObserver);
          break;
        case METHODID_SAME_FILE:
          serviceImpl.sameFile((SameFileRequest) request,
              (io.grpc.stub.StreamObserver<SameFileResponse>) responseObserver);
          break;
        case METHODID_STAT:
          serviceImpl.stat((StatRequest) request,
              (io.grpc.stub.StreamObserver<StatResult>) responseObserver);
          break;
        case METHODID_CREATE_DIRECTORY:
          serviceImpl.createDirectory((CreateDirectoryRequest) request,
              (io.grpc.stub.StreamObserver<CreateDirectoryResponse>) responseObserver);
          break;
        case METHODID_DELETE:
          serviceImpl.delete((DeleteRequest) request,
              (io.grpc.stub.StreamObserver<DeleteResponse>) responseObserver);
          break;
        case METHODID_COPY:
          serviceImpl.copy((CopyRequest) request,
              (io.grpc.stub.StreamObserver<CopyResponse>) responseObserver);
          break;
        case METHODID_MOVE_ENTRY:
          serviceImpl.moveEntry((MoveRequest) request,
              (io.grpc.stub.StreamObserver<MoveResponse>) responseObserver);
          break;
        case METHODID_CHANGE_ATTRIBUTES:
          serviceImpl.changeAttributes((ChangeAttributesRequest) request,
              (io.grpc.stub.StreamObserver<ChangeAttributesResponse>) responseObserver);
          break;
        case METHODID_FILE_STORE_INFO:
          serviceImpl.fileStoreInfo((FileStoreRequest) request,
              (io.grpc.stub.StreamObserver<FileStoreResponse>) responseObserver);
          break;
        case METHODID_WALK_DIRECTORY:
          // Id 16 is server-streaming but lands here because it starts from one request; the
          // implementation may call onNext many times.
          serviceImpl.walkDirectory((WalkDirectoryRequest) request,
              (io.grpc.stub.StreamObserver<WalkDirectoryMessage>) responseObserver);
          break;
        case METHODID_CLOSE_FILE:
          serviceImpl.closeFile((CloseFileRequest) request,
              (io.grpc.stub.StreamObserver<CloseFileResponse>) responseObserver);
          break;
        case METHODID_OPEN_FILE:
          serviceImpl.openFile((OpenFileRequest) request,
              (io.grpc.stub.StreamObserver<OpenFileResponse>) responseObserver);
          break;
        case METHODID_READ:
          serviceImpl.read((ReadRequest) request,
              (io.grpc.stub.StreamObserver<ReadResponse>) responseObserver);
          break;
        case METHODID_SEEK:
          serviceImpl.seek((SeekRequest) request,
              (io.grpc.stub.StreamObserver<SeekResponse>) responseObserver);
          break;
        case METHODID_WRITE:
          serviceImpl.write((WriteRequest) request,
              (io.grpc.stub.StreamObserver<WriteResponse>) responseObserver);
          break;
        case METHODID_TRUNCATE:
          serviceImpl.truncate((TruncateRequest) request,
              (io.grpc.stub.StreamObserver<TruncateResponse>) responseObserver);
          break;
        case METHODID_INTERRUPT_PROCESS:
          // Ids 23, 24 and 28 all cast to Pid and Nothing, and each reaches a different
          // implementation method.
          serviceImpl.interruptProcess((Pid) request,
              (io.grpc.stub.StreamObserver<Nothing>) responseObserver);
          break;
        case METHODID_KILL_PROCESS:
          serviceImpl.killProcess((Pid) request,
              (io.grpc.stub.StreamObserver<Nothing>) responseObserver);
          break;
        case METHODID_RESIZE_PTY:
          serviceImpl.resizePty((ResizePtyRequest) request,
              (io.grpc.stub.StreamObserver<ResizePtyResponse>) responseObserver);
          break;
        case METHODID_ATTACH_PROCESS_STDOUT:
          // Ids 26 and 27 both cast to Pid and MessageFromProcessStream; stdout and stderr differ
          // only in the method called.
          serviceImpl.attachProcessStdout((Pid) request,
              (io.grpc.stub.StreamObserver<MessageFromProcessStream>) responseObserver);
          break;
        case METHODID_ATTACH_PROCESS_STDERR:
          serviceImpl.attachProcessStderr((Pid) request,
              (io.grpc.stub.StreamObserver<MessageFromProcessStream>) responseObserver);
          break;
        case METHODID_TERMINATE_PROCESS:
          serviceImpl.terminateProcess((Pid) request,
              (io.grpc.stub.StreamObserver<Nothing>) responseObserver);
          break;
        case METHODID_IJENT_INFO:
          serviceImpl.ijentInfo((Nothing) request,
              (io.grpc.stub.StreamObserver<IjentInfoResponse>) responseObserver);
          break;
        case METHODID_GET_ENV_VARIABLES:
          serviceImpl.getEnvVariables((GetEnvVariablesRequest) request,
              (io.grpc.stub.StreamObserver<GetEnvVariablesResponse>) responseObserver);
          break;
        case METHODID_FIND_EXE_IN_PATH:
          serviceImpl.findExeInPath((FindExeInPathRequest) request,
              (io.grpc.stub.StreamObserver<Paths>) responseObserver);
          break;
        case METHODID_CREATE_EXTERNAL_CLI:
          serviceImpl.createExternalCli((CreateExternalCliRequest) request,
              (io.grpc.stub.StreamObserver<CreateExternalCliResponse>) responseObserver);
          break;
        case METHODID_DELETE_EXTERNAL_CLI:
          serviceImpl.deleteExternalCli((Path) request,
              (io.grpc.stub.StreamObserver<DeleteExternalCliResponse>) responseObserver);
          break;
        case METHODID_LOG_LEVEL:
          serviceImpl.logLevel((LogLevelRequest) request,
              (io.grpc.stub.StreamObserver<Nothing>) responseObserver);
          break;
        case METHODID_WATCH_CHANGES:
          // Id 35 starts the watch stream with a Nothing request.
          serviceImpl.watchChanges((Nothing) request,
              (io.grpc.stub.StreamObserver<WatchEvent>) responseObserver);
          break;
        case METHODID_ADD_WATCH_ROOTS:
          serviceImpl.addWatchRoots((WatchRequest) request,
              (io.grpc.stub.StreamObserver<WatchResult>) responseObserver);
          break;
        case METHODID_UNWATCH:
          serviceImpl.unwatch((UnwatchRequest) request,
              (io.grpc.stub.StreamObserver<UnwatchResult>) responseObserver);
          break;
        // A bidirectional id, or any other value, reaching this overload means an id was paired
        // with the wrong wrapper; AssertionError stops the call instead of calling an unrelated
        // method.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Called by the bidirectional wrapper before any client message arrives. It returns the
     * observer that will receive client messages, typed back to Req by an unchecked cast.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only ids 38 to 42 are valid here.
      switch (methodId) {
        // Id 38: the implementation's MessageToProcess observer becomes the sink for incoming
        // client messages.
        case METHODID_START_PROCESS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.startProcess(
              (io.grpc.stub.StreamObserver<MessageFromProcess>) responseObserver);
        case METHODID_LISTEN_ON_UNIX_SOCKET:
          // Id 39: returns the implementation's observer for ListenOnUnixSocketIn messages.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.listenOnUnixSocket(
              (io.grpc.stub.StreamObserver<ListenOnUnixSocketOut>) responseObserver);
        case METHODID_FORWARD_LOCAL_PORT:
          // Id 40: returns the observer for incoming ClientRequest messages.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.forwardLocalPort(
              (io.grpc.stub.StreamObserver<ClientResponse>) responseObserver);
        case METHODID_FORWARD_REMOTE_PORT:
          // Id 41: returns the observer for incoming ServerRequest messages.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.forwardRemotePort(
              (io.grpc.stub.StreamObserver<ServerResponse>) responseObserver);
        case METHODID_ATTACH_TO_EXTERNAL_CLI:
          // Id 42: returns the observer for incoming MessageToExternalCli messages.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.attachToExternalCli(
              (io.grpc.stub.StreamObserver<MessageFromExternalCli>) responseObserver);
        // An id in the request-taking range landing here means it was bound with the bidirectional
        // wrapper; the assertion fails fast.
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Registers a service implementation with a server. Each descriptor is paired with a
   * MethodHandlers instance carrying its id, wrapped by the ServerCalls helper for its call type.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Starts from getServiceDescriptor, so build() can check the additions against it. Every
    // method in the descriptor must be added, and only those; a missing or extra method makes the
    // builder throw. Each wrapper must match the method's call type, for example
    // asyncServerStreamingCall for WalkDirectory with id 16 and asyncBidiStreamingCall for
    // StartProcess with id 38, or MethodHandlers hits its AssertionError.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getCanonicalizeMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Path,
              CanonicalizeResult>(
                service, METHODID_CANONICALIZE)))
        .addMethod(
          getCreateSymbolicLinkMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              CreateSymbolicLinkRequest,
              CreateSymbolicLinkResponse>(
                service, METHODID_CREATE_SYMBOLIC_LINK)))
        .addMethod(
          getCreateTemporaryEntryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              CreateTemporaryEntryRequest,
              CreateTemporaryEntryResponse>(
                service, METHODID_CREATE_TEMPORARY_ENTRY)))
        .addMethod(
          getGetRootDirectoriesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Nothing,
              Paths>(
                service, METHODID_GET_ROOT_DIRECTORIES)))
        .addMethod(
          getGetUserHomeMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Nothing,
              Path>(
                service, METHODID_GET_USER_HOME)))
        .addMethod(
          getListDirectoryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ListDirectoryRequest,
              ListDirectoryResponse>(
                service, METHODID_LIST_DIRECTORY)))
        .addMethod(
          getListDirectoryWithAttrsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ListDirectoryRequest,
              ListDirectoryResponse>(
                service, METHODID_LIST_DIRECTORY_WITH_ATTRS)))
        .addMethod(
          getMakeAbsolutePathMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Path,
              Path>(
                service, METHODID_MAKE_ABSOLUTE_PATH)))
        .addMethod(
          getSameFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              SameFileRequest,
              SameFileResponse>(
                service, METHODID_SAME_FILE)))
        .addMethod(
          getStatMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              StatRequest,
              StatResult>(
                service, METHODID_STAT)))
        .addMethod(
          getCreateDirectoryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              CreateDirectoryRequest,
              CreateDirectoryResponse>(
                service, METHODID_CREATE_DIRECTORY)))
        .addMethod(
          getDeleteMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              DeleteRequest,
              DeleteResponse>(
                service, METHODID_DELETE)))
        .addMethod(
          getCopyMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              CopyRequest,
              CopyResponse>(
                service, METHODID_COPY)))
        .addMethod(
          getMoveEntryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              MoveRequest,
              MoveResponse>(
                service, METHODID_MOVE_ENTRY)))
        .addMethod(
          getChangeAttributesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ChangeAttributesRequest,
              ChangeAttributesResponse>(
                service, METHODID_CHANGE_ATTRIBUTES)))
        .addMethod(
          getFileStoreInfoMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FileStoreRequest,
              FileStoreResponse>(
                service, METHODID_FILE_STORE_INFO)))
        .addMethod(
          getWalkDirectoryMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              WalkDirectoryRequest,
              WalkDirectoryMessage>(
                service, METHODID_WALK_DIRECTORY)))
        .addMethod(
          getCloseFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              CloseFileRequest,
              CloseFileResponse>(
                service, METHODID_CLOSE_FILE)))
        .addMethod(
          getOpenFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              OpenFileRequest,
              OpenFileResponse>(
                service, METHODID_OPEN_FILE)))
        .addMethod(
          getReadMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ReadRequest,
              ReadResponse>(
                service, METHODID_READ)))
        .addMethod(
          getSeekMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              SeekRequest,
              SeekResponse>(
                service, METHODID_SEEK)))
        .addMethod(
          getWriteMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              WriteRequest,
              WriteResponse>(
                service, METHODID_WRITE)))
        .addMethod(
          getTruncateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              TruncateRequest,
              TruncateResponse>(
                service, METHODID_TRUNCATE)))
        .addMethod(
          getInterruptProcessMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Pid,
              Nothing>(
                service, METHODID_INTERRUPT_PROCESS)))
        .addMethod(
          getKillProcessMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Pid,
              Nothing>(
                service, METHODID_KILL_PROCESS)))
        .addMethod(
          getResizePtyMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ResizePtyRequest,
              ResizePtyResponse>(
                service, METHODID_RESIZE_PTY)))
        .addMethod(
          getStartProcessMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              MessageToProcess,
              MessageFromProcess>(
                service, METHODID_START_PROCESS)))
        .addMethod(
          getAttachProcessStdoutMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              Pid,
              MessageFromProcessStream>(
                service, METHODID_ATTACH_PROCESS_STDOUT)))
        .addMethod(
          getAttachProcessStderrMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              Pid,
              MessageFromProcessStream>(
                service, METHODID_ATTACH_PROCESS_STDERR)))
        .addMethod(
          getTerminateProcessMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Pid,
              Nothing>(
                service, METHODID_TERMINATE_PROCESS)))
        .addMethod(
          getListenOnUnixSocketMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              ListenOnUnixSocketIn,
              ListenOnUnixSocketOut>(
                service, METHODID_LISTEN_ON_UNIX_SOCKET)))
        .addMethod(
          getForwardLocalPortMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              ClientRequest,
              ClientResponse>(
                service, METHODID_FORWARD_LOCAL_PORT)))
        .addMethod(
          getForwardRemotePortMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              ServerRequest,
              ServerResponse>(
                service, METHODID_FORWARD_REMOTE_PORT)))
        .addMethod(
          getIjentInfoMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Nothing,
              IjentInfoResponse>(
                service, METHODID_IJENT_INFO)))
        .addMethod(
          getGetEnvVariablesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              GetEnvVariablesRequest,
              GetEnvVariablesResponse>(
                service, METHODID_GET_ENV_VARIABLES)))
        .addMethod(
          getFindExeInPathMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FindExeInPathRequest,
              Paths>(
                service, METHODID_FIND_EXE_IN_PATH)))
        .addMethod(
          getCreateExternalCliMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              CreateExternalCliRequest,
              CreateExternalCliResponse>(
                service, METHODID_CREATE_EXTERNAL_CLI)))
        .addMethod(
          getDeleteExternalCliMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Path,
              DeleteExternalCliResponse>(
                service, METHODID_DELETE_EXTERNAL_CLI)))
        .addMethod(
          getAttachToExternalCliMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              MessageToExternalCli,
              MessageFromExternalCli>(
                service, METHODID_ATTACH_TO_EXTERNAL_CLI)))
        .addMethod(
          getLogLevelMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              LogLevelRequest,
              Nothing>(
                service, METHODID_LOG_LEVEL)))
        .addMethod(
          getWatchChangesMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              Nothing,
              WatchEvent>(
                service, METHODID_WATCH_CHANGES)))
        .addMethod(
          getAddWatchRootsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              WatchRequest,
              WatchResult>(
                service, METHODID_ADD_WATCH_ROOTS)))
        .addMethod(
          getUnwatchMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              UnwatchRequest,
              UnwatchResult>(
                service, METHODID_UNWATCH)))
        .build();
  }

  /**
   * Common base for the schema suppliers that gRPC reflection uses to reach the protobuf
   * descriptors of this service.
   */
  private static abstract class IjentGrpcBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    /**
     * Package-private; instances are created only by this class.
     */
    IjentGrpcBaseDescriptorSupplier() {}

    /**
     * Supplies the file descriptor of the proto file that declares the service.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // IjentGrpcService.getDescriptor() provides the file descriptor that every supplier here
      // searches.
      return IjentGrpcService.getDescriptor();
    }

    /**
     * Looks the service up in that file by its short name.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The short name IjentGrpc must match the service name within the proto file;
      // findServiceByName returns null otherwise.
      return getFileDescriptor().findServiceByName("IjentGrpc");
    }
  }

  /**
   * Service-level supplier attached to the ServiceDescriptor; it adds no methods but gives the
   * service its own supplier type.
   */
  private static final class IjentGrpcFileDescriptorSupplier
      extends IjentGrpcBaseDescriptorSupplier {
    /**
     * Package-private constructor; created once in getServiceDescriptor.
     */
    IjentGrpcFileDescriptorSupplier() {}
  }

  /**
   * Method-level supplier attached to each MethodDescriptor. It remembers the proto method name
   * and resolves it on request.
   */
  private static final class IjentGrpcMethodDescriptorSupplier
      extends IjentGrpcBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Proto method name such as Canonicalize; it must match the name in the proto file exactly,
     * including case.
     */
    private final String methodName;

    /**
     * Stores the name; no lookup happens until getMethodDescriptor is called.
     */
    IjentGrpcMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Resolves the method on each call by walking from the file to the service to the method.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // findMethodByName returns null when no method of that name exists in the service.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Lazily built service descriptor, published through the same double-checked pattern as the
   * method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Lists the service's methods for bindService and for reflection, building the descriptor on
   * first use.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // One volatile read on the fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // The same class monitor as the method getters. The getters called below re-enter it without
      // blocking, because Java monitors are re-entrant.
      synchronized (IjentGrpcGrpc.class) {
        // Re-reads under the lock so a thread that waited behind the builder reuses its result.
        result = serviceDescriptor;
        if (result == null) {
          // Adds all 43 descriptors, building any that do not exist yet. ServiceDescriptor rejects
          // duplicate method names and methods whose service part differs from SERVICE_NAME, so a
          // copy-paste slip fails here at first use.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new IjentGrpcFileDescriptorSupplier())
              .addMethod(getCanonicalizeMethod())
              .addMethod(getCreateSymbolicLinkMethod())
              .addMethod(getCreateTemporaryEntryMethod())
              .addMethod(getGetRootDirectoriesMethod())
              .addMethod(getGetUserHomeMethod())
              .addMethod(getListDirectoryMethod())
              .addMethod(getListDirectoryWithAttrsMethod())
              .addMethod(getMakeAbsolutePathMethod())
              .addMethod(getSameFileMethod())
              .addMethod(getStatMethod())
              .addMethod(getCreateDirectoryMethod())
              .addMethod(getDeleteMethod())
              .addMethod(getCopyMethod())
              .addMethod(getMoveEntryMethod())
              .addMethod(getChangeAttributesMethod())
              .addMethod(getFileStoreInfoMethod())
              .addMethod(getWalkDirectoryMethod())
              .addMethod(getCloseFileMethod())
              .addMethod(getOpenFileMethod())
              .addMethod(getReadMethod())
              .addMethod(getSeekMethod())
              .addMethod(getWriteMethod())
              .addMethod(getTruncateMethod())
              .addMethod(getInterruptProcessMethod())
              .addMethod(getKillProcessMethod())
              .addMethod(getResizePtyMethod())
              .addMethod(getStartProcessMethod())
              .addMethod(getAttachProcessStdoutMethod())
              .addMethod(getAttachProcessStderrMethod())
              .addMethod(getTerminateProcessMethod())
              .addMethod(getListenOnUnixSocketMethod())
              .addMethod(getForwardLocalPortMethod())
              .addMethod(getForwardRemotePortMethod())
              .addMethod(getIjentInfoMethod())
              .addMethod(getGetEnvVariablesMethod())
              .addMethod(getFindExeInPathMethod())
              .addMethod(getCreateExternalCliMethod())
              .addMethod(getDeleteExternalCliMethod())
              .addMethod(getAttachToExternalCliMethod())
              .addMethod(getLogLevelMethod())
              .addMethod(getWatchChangesMethod())
              .addMethod(getAddWatchRootsMethod())
              .addMethod(getUnwatchMethod())
              .build();
        }
      }
    }
    // Returns the cached or freshly built descriptor. If building threw, the field stays null and
    // the next call tries again.
    return result;
  }
}
