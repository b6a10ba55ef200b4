package com.intellij.docker.agent.util

import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map

/**
 * Returns `null` if the collection is `null` or empty or this collection itself otherwise.
 */
fun <T, C : Collection<T>> C?.nullize(): C? = if (this.isNullOrEmpty()) null else this

/**
 * Returns true if this list contains only [element].
 *
 * Similar to [Iterable.single] but returns false instead of throwing an exception if either this list is empty
 * or it contains more than one element.
 */
fun <T> List<T>.containsOnly(element: T): Boolean = size == 1 && contains(element)

/**
 * Returns a list containing only non-blank strings.
 */
fun Iterable<String>.filterBlank(): List<String> = filterNot { it.isBlank() }

/**
 * Removes surrounding quotes from the string if it is quoted or returns this string itself otherwise.
 */
fun String.unquote() = if (isQuoted()) substring(1, length - 1) else this

/**
 * Waits for this future and returns its result, or null if it failed.
 * Never throws an exception.
 */
fun <T> CompletableFuture<T>.getOrNull(): T? = runCatching(::get).getOrNull()

/**
 * Converts Path#toString() to path string containing only slashes (/).
 */
val Path.systemIndependentPathString
  get() = toString().toSystemIndependentName()

/**
 * Converts flow of successful or failed results to flow of successful results.
 * Failed results are thrown and can be handled by [onError].
 */
fun <T> Flow<Result<T>>.unwrapResults(onError: suspend FlowCollector<T>.(Throwable) -> Unit = {}): Flow<T> =
  map { it.getOrThrow() }.catch(onError)

/**
 * Counts a path that is not a readable directory as empty too, since File.list returns null for a
 * missing path, a regular file or an I/O error.
 */
fun Path.isEmpty(): Boolean = this.toFile().list()?.isEmpty() ?: true

/**
 * Prepends rather than appends: "b".withStringBefore("a") gives "ab".
 */
fun String.withStringBefore(string: String): String = string + this

/**
 * Returns `null` if the array is `null` or empty or this array itself otherwise.
 */
fun <T> Array<T>?.nullize() = if (this.isNullOrEmpty()) null else this

/**
 * Returns null when the path does not exist, unlike the other nullize overloads, which test for
 * emptiness.
 */
fun Path.nullize(): Path? = if (Files.exists(this)) this else null

/**
 * Returns `null` if the collection is `null` or empty or this collection itself otherwise.
 */
fun <T> List<T>?.nullize(): List<T>? = if (isNullOrEmpty()) null else this

/**
 * Flattens list values of the flow items.
 */
suspend inline fun <T> Flow<List<T>>.flatCollect(collector: FlowCollector<T>) =
  collect { list -> list.forEach { collector.emit(it) } }

/**
 * Maps successful results of the flow.
 * Failed results are emitted unchanged.
 */
inline fun <T, R> Flow<Result<T>>.mapSuccessfulResults(crossinline transform: suspend (T) -> R): Flow<Result<R>> =
  channelFlow {
    // Failures are forwarded as values, so one failed item does not cancel collection of the rest.
    collect { result ->
      val mapped = result.fold(
        onSuccess = { Result.success(transform(it)) },
        onFailure = { Result.failure(it) })
      // send suspends while the channel buffer is full, so a slow downstream collector slows
      // upstream collection.
      send(mapped)
    }
  }

/**
 * Needs at least two characters, so a lone quote is not quoted; only the first character is
 * compared with the last.
 */
fun String.isQuoted(): Boolean = length > 1 && (startsWith('\'') || startsWith('"')) && startsWith(last())

/**
 * Both separators become the platform's own: on Windows "a/b" gives "a\b", and on Unix a backslash
 * becomes a slash as well.
 */
fun String.toSystemDependentName(): String {
  // Both separators become the platform's own, so mixed input like "a/b\\c" is normalized.
  return replace('/', File.separatorChar).replace('\\', File.separatorChar)
}

/**
 * Only backslashes change, on every platform, so "C:\a\b" gives "C:/a/b" even on Unix, where a
 * backslash can be part of a file name.
 */
fun String.toSystemIndependentName(): String {
  return replace('\\', '/')
}

/** The engine's volume of this name, or null when there is none. */
suspend fun findVolumeByName(agent: com.intellij.docker.agent.DockerAgent, name: String): com.intellij.docker.agent.DockerAgentVolume? =
  agent.obtainVolumes().getOrThrow().firstOrNull { it.volume.name == name }

/** The part of a `/`-separated path before its last segment; empty for a single segment. */
fun String.getParentPath(): String = substringBeforeLast('/', "")

/**
 * The inner call resolves to the member warn(String, Throwable), not back to this extension,
 * because a member wins when both fit. The throwable's own message becomes the log text, and its
 * stack trace is logged with it.
 */
fun org.slf4j.Logger.warn(throwable: Throwable) = warn(throwable.message, throwable)
