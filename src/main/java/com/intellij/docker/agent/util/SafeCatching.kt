package com.intellij.docker.agent.util

import com.github.dockerjava.api.exception.DockerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs [block] in its own scope and returns its failure as a [Result], like [runCatching], but a
 * cancellation is thrown on so that it still stops the caller.
 */
suspend fun <T> safeCatching(block: suspend CoroutineScope.() -> T): Result<T> =
  try {
    // coroutineScope waits for coroutines the block launches, so their failures are captured too.
    Result.success(coroutineScope(block))
  }
  catch (e: CancellationException) {
    // Swallowing it would let a cancelled coroutine carry on as if the block had merely failed.
    throw e
  }
  catch (e: Throwable) {
    Result.failure(e)
  }

/** On failure, [transform]'s value or failure; cancellation is not caught. */
suspend fun <T> Result<T>.recoverSafeCatching(transform: suspend (Throwable) -> T): Result<T> =
  exceptionOrNull()?.let { error -> safeCatching { transform(error) } } ?: this

/**
 * The engine's own words for a failure: docker-java words it `Status 404: {"message":"…"}`.
 */
fun Throwable.dockerUserFriendlyMessage(): String {
  // A throwable without a message is described by its class name.
  val message = message ?: return javaClass.simpleName
  if (this !is DockerException) return message
  // `Status 404: {"message":"no such image"}` gives "no such image"; text after the first ": "
  // that is not JSON or has no "message" leaves the whole message.
  return runCatching { defaultJsonMapper.readTree(message.substringAfter(": ")).get("message")?.asText() }.getOrNull() ?: message
}
