// Stand-in for the IDE's HTTP request helper (com.intellij.util.io.HttpRequests) on HttpURLConnection: a request built
// with its method, content type and user agent, the connection tuned and handed to the caller, then the answer's
// status checked (an error status is an IOException).
package com.intellij.util.io

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationNamesInfo
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLConnection

object HttpRequests {
  class Request internal constructor(val connection: URLConnection)

  class RequestBuilder internal constructor(private val url: String, private val method: String, private val contentType: String?) {
    private var userAgent: String? = null
    private var tuner: (URLConnection) -> Unit = {}

    fun productNameAsUserAgent(): RequestBuilder = apply {
      userAgent = ApplicationNamesInfo.getInstance().productName + "/" + ApplicationInfo.getInstance().fullVersion
    }

    fun tuner(tuner: (URLConnection) -> Unit): RequestBuilder = apply { this.tuner = tuner }

    fun <T> connect(processor: (Request) -> T): T {
      val connection = URI.create(url).toURL().openConnection() as HttpURLConnection
      try {
        connection.requestMethod = method
        connection.doOutput = method != "GET"
        contentType?.let { connection.setRequestProperty("Content-Type", it) }
        userAgent?.let { connection.setRequestProperty("User-Agent", it) }
        tuner(connection)
        val result = processor(Request(connection))
        val status = connection.responseCode
        if (status >= 400) throw IOException("$method $url: $status ${connection.errorStream?.readAllBytes()?.decodeToString().orEmpty()}")
        return result
      }
      finally {
        connection.disconnect()
      }
    }
  }

  @JvmStatic
  fun put(url: String, contentType: String?): RequestBuilder = RequestBuilder(url, "PUT", contentType)
}
