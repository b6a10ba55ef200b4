/*
 * Wraps a service object as a suspend function for deleteExternalCli. It takes a Path and returns
 * a DeleteExternalCliResponse, and Path here is this package's type, as the JVM signature shows.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the deleteExternalCli method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure38(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "deleteExternalCli",
  "deleteExternalCli(Lcom/intellij/platform/ijent/impl/proto/Path;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (Path) -> DeleteExternalCliResponse {
  override suspend fun invoke(request: Path): DeleteExternalCliResponse {
    // The arity given to FunctionReferenceImpl is 2, matching the Path argument plus the
    // Continuation that a suspend call needs.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).deleteExternalCli(request)
  }
}
