/*
 * Wraps a service object as a streaming function for forwardLocalPort. It turns a Flow of
 * ClientRequest into a Flow of ClientResponse, with arity 1 and a signature that takes and returns
 * Flow.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the forwardLocalPort method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure32(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "forwardLocalPort",
  "forwardLocalPort(Lkotlinx/coroutines/flow/Flow;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Flow<ClientRequest>) -> Flow<ClientResponse> {
  override fun invoke(`in`: Flow<ClientRequest>): Flow<ClientResponse> {
    // This line only forwards the call: the request stream is not buffered or checked here before
    // it reaches the service.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).forwardLocalPort(`in`)
  }
}
