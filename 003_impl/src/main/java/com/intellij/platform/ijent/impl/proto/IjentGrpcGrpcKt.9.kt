package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpc.getServiceDescriptor
import io.grpc.ServerServiceDefinition
import io.grpc.ServerServiceDefinition.builder
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.ServerCalls.bidiStreamingServerMethodDefinition
import io.grpc.kotlin.ServerCalls.serverStreamingServerMethodDefinition
import io.grpc.kotlin.ServerCalls.unaryServerMethodDefinition
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Base class for the IjentGrpc service. Its bindService method collects every unary and
// streaming method of the service into one ServerServiceDefinition.
object IjentGrpcGrpcKt {
  /**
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
