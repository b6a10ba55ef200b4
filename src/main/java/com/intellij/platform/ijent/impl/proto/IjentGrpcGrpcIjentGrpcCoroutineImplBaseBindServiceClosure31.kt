/*
 * Wraps a service object as a function from an inbound Flow of ListenOnUnixSocketIn to an outbound
 * Flow of ListenOnUnixSocketOut. It is not a suspend function, so the reported arity is 1, with no
 * Continuation.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the listenOnUnixSocket method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure31(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "listenOnUnixSocket",
  "listenOnUnixSocket(Lkotlinx/coroutines/flow/Flow;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Flow<ListenOnUnixSocketIn>) -> Flow<ListenOnUnixSocketOut> {
  override fun invoke(`in`: Flow<ListenOnUnixSocketIn>): Flow<ListenOnUnixSocketOut> {
    // The backticks let the parameter be named with the Kotlin keyword in. The input flow is
    // passed on as it is, and only the service method collects it.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).listenOnUnixSocket(`in`)
  }
}
