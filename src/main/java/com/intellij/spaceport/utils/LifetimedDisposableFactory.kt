package com.intellij.spaceport.utils

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.suspendCancellableCoroutine
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import org.jetbrains.concurrency.Promise
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A factory named like the type, so call sites read like a constructor.
 */
fun LifetimedDisposable(): LifetimedDisposable = LifetimedDisposableImpl()

/** Suspends until the promise has its result; its error is thrown. */
suspend fun <T> Promise<T>.unwrap(): T = suspendCancellableCoroutine { continuation ->
  onSuccess { continuation.resume(it) }
  // Cancelling the waiting coroutine leaves the promise running. A result that arrives afterwards
  // is dropped.
  onError { continuation.resumeWithException(it) }
}

/** A disposable disposed when the lifetime ends. */
@JvmName("nestedDisposableOf")
fun nestedDisposable(lt: Lifetime): Disposable = Disposer.newDisposable().also { lt.add { Disposer.dispose(it) } }

/**
 * The receiver form of nestedDisposable(lt).
 */
fun Lifetime.nestedDisposable(): Disposable = nestedDisposable(this)

/** A lifetime that ends when the popup is disposed (closed). */
fun JBPopup.nestedLifetime(): Lifetime = LifetimeSource().also { lt -> Disposer.register(this, Disposable { lt.terminate() }) }
