/*
 * Wraps a service object as a suspend (Pid) -> Nothing function for terminateProcess. The arity is
 * 2 because the JVM signature of a suspend method adds a Continuation parameter after the Pid.
 */
package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.Nothing
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the terminateProcess method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure30(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "terminateProcess",
  "terminateProcess(Lcom/intellij/platform/ijent/impl/proto/Pid;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (Pid) -> Nothing {
  override suspend fun invoke(pid: Pid): Nothing {
    // Nothing is the message type imported from this package, not Kotlin's Nothing, so a normal
    // return hands back a real value.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).terminateProcess(pid)
  }
}
