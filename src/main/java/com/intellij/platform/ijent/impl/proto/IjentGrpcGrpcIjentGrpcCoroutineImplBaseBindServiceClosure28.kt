/*
 * Wraps a service object as a plain (Pid) -> Flow function that calls its attachProcessStdout.
 * FunctionReferenceImpl receives arity 1, the owner class, the method name and the JVM signature,
 * so the wrapper can describe itself by reflection.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the attachProcessStdout method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure28(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "attachProcessStdout",
  "attachProcessStdout(Lcom/intellij/platform/ijent/impl/proto/Pid;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Pid) -> Flow<MessageFromProcessStream> {
  override fun invoke(pid: Pid): Flow<MessageFromProcessStream> {
    // The cast runs on every call, so a receiver of any other type throws ClassCastException here.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).attachProcessStdout(pid)
  }
}
