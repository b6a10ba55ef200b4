// Stand-in for the IDE's blockingContext (com.intellij.openapi.progress): runs blocking code from a coroutine.
package com.intellij.openapi.progress

/**
 * Calls action directly, without carrying the coroutine's cancellation into it as the IDE does.
 */
suspend fun <T> blockingContext(action: () -> T): T = action()
