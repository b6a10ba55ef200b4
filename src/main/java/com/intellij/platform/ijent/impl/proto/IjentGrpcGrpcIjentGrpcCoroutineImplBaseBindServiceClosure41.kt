/*
 * Wraps a service object as a non-suspend function for watchChanges. It takes this package's
 * Nothing message and returns a Flow of WatchEvent, and its reported arity is 1.
 */
package com.intellij.platform.ijent.impl.proto

import com.intellij.platform.ijent.impl.proto.Nothing
import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.Flow

/**
 * Bound reference to the watchChanges method of a service implementation.
 *
 */
internal class IjentGrpcGrpcIjentGrpcCoroutineImplBaseBindServiceClosure41(receiver: Any) : FunctionReferenceImpl(
  1,
  receiver,
  IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase::class.java,
  "watchChanges",
  "watchChanges(Lcom/intellij/platform/ijent/impl/proto/Nothing;)Lkotlinx/coroutines/flow/Flow;",
  0,
), (Nothing) -> Flow<WatchEvent> {
  override fun invoke(request: Nothing): Flow<WatchEvent> {
    // The watch stream comes back uncollected, so events are produced only while the caller is
    // collecting the returned Flow.
    return (receiver as IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase).watchChanges(request)
  }
}
