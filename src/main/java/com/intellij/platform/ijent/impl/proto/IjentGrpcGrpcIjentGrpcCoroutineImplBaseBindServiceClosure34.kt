/*
 * Wraps a service object as a suspend function for ijentInfo. It takes this package's Nothing
 * message and yields an IjentInfoResponse, with arity 2 because the signature carries a trailing
 * Continuation.
 */
package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.Nothing
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the ijentInfo method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure34(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "ijentInfo",
  "ijentInfo(Lcom/intellij/platform/ijent/impl/proto/Nothing;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (Nothing) -> IjentInfoResponse {
  override suspend fun invoke(request: Nothing): IjentInfoResponse {
    // The request is the imported Nothing message type, so the caller must pass an instance of it,
    // even though its name suggests no value.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).ijentInfo(request)
  }
}
