/*
 * Wraps a service object as a suspend function for findExeInPath. It maps a FindExeInPathRequest
 * to a Paths response, with arity 2 because of the Continuation in the JVM signature.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the findExeInPath method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure36(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "findExeInPath",
  "findExeInPath(Lcom/intellij/platform/ijent/impl/proto/FindExeInPathRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (FindExeInPathRequest) -> Paths {
  override suspend fun invoke(request: FindExeInPathRequest): Paths {
    // The cast and the forwarding run again on every invocation, and nothing from an earlier call
    // is cached.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).findExeInPath(request)
  }
}
