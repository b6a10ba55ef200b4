package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentContext
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future

/**
 * One call of the agent to the engine. [perform] runs it and gives its value or its failure as a
 * [DockerResult]; cancellation is not caught.
 */
class ApiTask<T>(private val computation: Computation<T>) {

  constructor(block: suspend () -> T) : this(Computation(block))

  suspend fun perform(): DockerResult<T> =
    try {
      DockerResult(Result.success(computation.run()))
    }
    catch (e: CancellationException) {
      // Rethrown so the coroutine stays cancelled instead of reporting a failed result.
      throw e
    }
    catch (e: Exception) {
      // Only Exceptions become failures; Errors propagate unchanged.
      DockerResult(Result.failure(e))
    }

  interface Computation<T> {
    suspend fun run(): T

    companion object {
      operator fun <T> invoke(block: suspend () -> T): Computation<T> = object : Computation<T> {
        override suspend fun run(): T = block()
      }
    }
  }
}

/**
 * The value of an [ApiTask], or the exception it failed with.
 */
class DockerResult<out T>(private val result: Result<T>) {
  fun getOrThrow(): T = result.getOrThrow()

  fun getOrNull(): T? = result.getOrNull()

  /**
   * transform runs only on a value; an exception it throws propagates instead of becoming a
   * failure.
   */
  fun <R> map(transform: (T) -> R): DockerResult<R> = DockerResult(result.map(transform))
}

/**
 * Runs the computation in [scope] and completes the future with its value or its failure.
 */
fun <T> promiseApiTask(scope: CoroutineScope, computation: ApiTask.Computation<T>): CompletableFuture<T> =
  scope.future { ApiTask(computation).perform().getOrThrow() }

fun <T> promiseApiTask(context: DockerAgentContext, computation: ApiTask.Computation<T>): CompletableFuture<T> =
  promiseApiTask(context.agent.scope, computation)

/**
 * Without its own JVM name this would clash with the two-argument function above, which has the
 * same JVM signature.
 */
@JvmName("promiseApiTaskIn")
fun <T> DockerAgentContext.promiseApiTask(computation: ApiTask.Computation<T>): CompletableFuture<T> =
  promiseApiTask(agent.scope, computation)

@JvmName("promiseApiTaskOf")
fun <T> DockerAgentContext.promiseApiTask(block: suspend () -> T): CompletableFuture<T> = promiseApiTask(ApiTask.Computation(block))
