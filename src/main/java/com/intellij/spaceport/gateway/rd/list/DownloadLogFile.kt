/*
 * Downloads a log archive over HTTP into a new temporary .tar.gz file, sending the access token as
 * a bearer token. The JDK HttpClient runs the request asynchronously while the coroutine polls it
 * and watches the progress indicator for cancellation. Once the temp file exists, errors are
 * logged at info level instead of thrown, and its path is always returned, so the file may be
 * empty or partial.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import kotlin.time.Duration.Companion.seconds

import libraries.klogging.KLoggers

internal suspend fun downloadLogFile(
  fileName: String,
  progress: ProgressIndicator,
  url: String,
  vm: SpaceGatewayDevEnvComponentVm,
): Path {
  // The JDK adds a random part between the fileName prefix and the suffix.
  val logFile = Files.createTempFile(fileName, ".tar.gz")
  progress.text2 = SpaceportGatewayBundle.message("rd.list.downloading.logs") + ": $fileName"

  val loadRequest = HttpRequest.newBuilder()
    .uri(URI.create(url))
    .setHeader("Authorization", "Bearer ${vm.space.client.token.accessToken}")
    .build()

  val response = try {
    HttpClient.newHttpClient()
      .sendAsync(loadRequest, HttpResponse.BodyHandlers.ofFile(logFile))
  }
  catch (e: Throwable) {
    KLoggers.logger(CoroutineScope::class)
      .info(e)
    return logFile
  }

  // Poll once a second until the download finishes; any failure is logged and the file returned as is
  try {
    while (!response.isDone) {
      // This exception is caught by the catch below, so a cancelled download still returns the
      // file path.
      if (progress.isCanceled) throw ProcessCanceledException()
      delay(1.seconds)
    }
    return logFile
  }
  catch (e: Throwable) {
    KLoggers
      .logger(CoroutineScope::class)
      .info(e)

    return logFile
  }
}
