/*
 * Wraps a service object as a suspend function for logLevel. It takes a LogLevelRequest and
 * returns this package's Nothing message, with arity 2 because of the Continuation in the JVM
 * signature.
 */
package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.Nothing
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the logLevel method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure40(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "logLevel",
  "logLevel(Lcom/intellij/platform/ijent/impl/proto/LogLevelRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (LogLevelRequest) -> Nothing {
  override suspend fun invoke(request: LogLevelRequest): Nothing {
    // Because Nothing is imported from this package, the return type is an ordinary message, and a
    // normal return from this call is expected.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).logLevel(request)
  }
}
