/*
 * Wraps a service object as a suspend function for unwatch. It maps an UnwatchRequest to an
 * UnwatchResult, and its arity of 2 counts the appended Continuation.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the unwatch method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure43(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "unwatch",
  "unwatch(Lcom/intellij/platform/ijent/impl/proto/UnwatchRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (UnwatchRequest) -> UnwatchResult {
  override suspend fun invoke(request: UnwatchRequest): UnwatchResult {
    // The receiver is held as Any, so its type is checked only here, each time the function is
    // invoked.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).unwatch(request)
  }
}
