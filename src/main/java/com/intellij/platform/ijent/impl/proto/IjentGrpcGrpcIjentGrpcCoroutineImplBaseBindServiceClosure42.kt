/*
 * Wraps a service object as a suspend function for addWatchRoots. It maps a WatchRequest to a
 * WatchResult, with arity 2 because the signature adds a Continuation.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the addWatchRoots method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure42(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "addWatchRoots",
  "addWatchRoots(Lcom/intellij/platform/ijent/impl/proto/WatchRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (WatchRequest) -> WatchResult {
  override suspend fun invoke(request: WatchRequest): WatchResult {
    // A failed cast or a thrown service exception both surface directly to whoever invokes this
    // function.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).addWatchRoots(request)
  }
}
