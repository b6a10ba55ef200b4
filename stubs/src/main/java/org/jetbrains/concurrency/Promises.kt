// Stand-in for the IDE's promise factory (org.jetbrains.concurrency.resolvedPromise).
package org.jetbrains.concurrency

fun <T> resolvedPromise(result: T): Promise<T> = AsyncPromise<T>().apply { setResult(result) }
