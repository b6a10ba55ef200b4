/*
 * Wraps a service object as a (Pid) -> Flow function for attachProcessStderr. Its setup is the
 * same as the stdout wrapper, except for the method name and the signature it reports.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the attachProcessStderr method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure29(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "attachProcessStderr",
  "attachProcessStderr(Lcom/intellij/platform/ijent/impl/proto/Pid;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Pid) -> Flow<MessageFromProcessStream> {
  override fun invoke(pid: Pid): Flow<MessageFromProcessStream> {
    // The Flow is returned without being collected, so stderr messages move only when the caller
    // collects it.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).attachProcessStderr(pid)
  }
}
