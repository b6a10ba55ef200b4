/*
 * Wraps a service object as a function from a Flow of MessageToExternalCli to a Flow of
 * MessageFromExternalCli. It forwards to attachToExternalCli, which is reported as a non-suspend
 * method of arity 1.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the attachToExternalCli method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure39(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "attachToExternalCli",
  "attachToExternalCli(Lkotlinx/coroutines/flow/Flow;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Flow<MessageToExternalCli>) -> Flow<MessageFromExternalCli> {
  override fun invoke(input: Flow<MessageToExternalCli>): Flow<MessageFromExternalCli> {
    // The parameter is named input rather than in, but it is passed to the service in the same way
    // as the other stream wrappers pass theirs.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).attachToExternalCli(input)
  }
}
