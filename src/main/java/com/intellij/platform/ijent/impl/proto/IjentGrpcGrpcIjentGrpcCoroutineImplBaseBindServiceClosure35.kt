/*
 * Wraps a service object as a suspend function for getEnvVariables. It maps a
 * GetEnvVariablesRequest to a GetEnvVariablesResponse, and its reported arity of 2 counts the
 * Continuation that the JVM signature appends.
 */
package com.intellij.platform.ijent.impl.proto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the getEnvVariables method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure35(receiver: Any) : FunctionReferenceImpl(
  2,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "getEnvVariables",
  "getEnvVariables(Lcom/intellij/platform/ijent/impl/proto/GetEnvVariablesRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (GetEnvVariablesRequest) -> GetEnvVariablesResponse {
  override suspend fun invoke(request: GetEnvVariablesRequest): GetEnvVariablesResponse {
    // The call suspends until the service method returns, and any exception the method throws
    // reaches the caller unchanged.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).getEnvVariables(request)
  }
}
