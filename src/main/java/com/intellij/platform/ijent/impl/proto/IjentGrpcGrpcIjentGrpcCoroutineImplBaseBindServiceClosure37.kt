/*
 * Wraps a service object as a non-suspend function for createExternalCli. It takes one
 * CreateExternalCliRequest and returns a Flow of CreateExternalCliResponse, so the arity is 1 and
 * no Continuation appears in the signature.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the createExternalCli method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure37(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "createExternalCli",
  "createExternalCli(Lcom/intellij/platform/ijent/impl/proto/CreateExternalCliRequest;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (CreateExternalCliRequest) -> Flow<CreateExternalCliResponse> {
  override fun invoke(request: CreateExternalCliRequest): Flow<CreateExternalCliResponse> {
    // Calling this only builds the response Flow. Any work that depends on collection starts when
    // the caller collects the Flow.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).createExternalCli(request)
  }
}
