// Stand-in for the IDE's browser (com.intellij.ide.BrowserUtil.browse): prints the address and, in the background,
// follows it over HTTP as a browser would; a redirect to the launcher's URL scheme is handed to the launcher's URL
// dispatcher. Every address opened is kept in [opened].
package com.intellij.ide

import com.jetbrains.gateway.api.GatewayUrlDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

object BrowserUtil {
  val opened = CopyOnWriteArrayList<String>()
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(5)).build()

  @JvmStatic
  fun browse(url: String) {
    println("[browser] $url")
    opened += url
    scope.launch { runCatching { follow(url) }.onFailure { println("[browser] $url: $it") } }
  }

  private suspend fun follow(start: String) {
    var url = start
    repeat(10) {
      if (GatewayUrlDispatcher.isLauncherUrl(url)) {
        GatewayUrlDispatcher.dispatch(url)
        return
      }
      if (!url.startsWith("http://") && !url.startsWith("https://")) return
      val response = http.sendAsync(HttpRequest.newBuilder(URI.create(url)).GET().build(), HttpResponse.BodyHandlers.discarding()).await()
      val location = response.headers().firstValue("Location").orElse(null)
      if (response.statusCode() / 100 != 3 || location == null) return
      url = URI.create(url).resolve(location).toString()
      println("[browser] redirected to $url")
    }
  }
}
