/*
 * Wraps a service object as a streaming function for forwardRemotePort. It maps a Flow of
 * ServerRequest to a Flow of ServerResponse, and its reported arity and Flow-to-Flow signature
 * match the local-port wrapper.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the forwardRemotePort method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure33(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "forwardRemotePort",
  "forwardRemotePort(Lkotlinx/coroutines/flow/Flow;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Flow<ServerRequest>) -> Flow<ServerResponse> {
  override fun invoke(`in`: Flow<ServerRequest>): Flow<ServerResponse> {
    // A receiver that is not an IjentGrpcCoroutineImplBase makes this cast throw before any stream
    // is created.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).forwardRemotePort(`in`)
  }
}
