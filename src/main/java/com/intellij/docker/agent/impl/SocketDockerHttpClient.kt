/*
 * Carries docker-java's HTTP requests over a fresh socket, writing the request by hand and parsing
 * the raw response. execute sends the headers and the whole body, then reads the status and
 * headers. It wraps the body by kind: the raw socket stream for upgraded or hijacked requests, a
 * chunk decoder, a Content-Length bound, or the stream up to close. Closing the returned response
 * closes its socket; the client itself holds nothing to close.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.transport.DockerHttpClient
import org.apache.commons.io.input.BoundedInputStream
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import kotlin.concurrent.thread

/**
 * HTTP/1.1 to the engine over a socket that [socketFactory] opens for each request (`Connection: close`);
 * a hijacked request (attach, exec with stdin) keeps the socket and sends its input through it.
 */
class SocketDockerHttpClient(private val socketFactory: () -> Socket) : DockerHttpClient {
  override fun execute(request: DockerHttpClient.Request): DockerHttpClient.Response {
    val socket = socketFactory()
    try {
      val out = socket.getOutputStream()
      // The body is read fully into memory so that its length can be sent as Content-Length.
      val body = request.bodyBytes() ?: request.body()?.readBytes()
      val head = StringBuilder("${request.method()} ${request.path()} HTTP/1.1\r\nHost: docker\r\n")
      request.headers().forEach { (name, value) -> head.append("$name: $value\r\n") }
      // Other requests ask the engine to close the socket after replying, so a body without a
      // length ends at end of stream.
      if (request.hijackedInput() != null) head.append("Connection: Upgrade\r\nUpgrade: tcp\r\n") else head.append("Connection: close\r\n")
      if (body != null) head.append("Content-Length: ${body.size}\r\n")
      out.write(head.append("\r\n").toString().toByteArray())
      body?.let { out.write(it) }
      out.flush()

      val input = BufferedInputStream(socket.getInputStream())
      val statusLine = readLine(input) ?: throw IOException("The engine closed the connection without a response")
      // Example: "HTTP/1.1 200 OK" splits on spaces, and its second word gives 200.
      val status = statusLine.split(' ').getOrNull(1)?.toIntOrNull() ?: throw IOException("Not an HTTP response: $statusLine")
      val headers = LinkedHashMap<String, MutableList<String>>()
      while (true) {
        val line = readLine(input)
        if (line.isNullOrEmpty()) break
        val colon = line.indexOf(':')
        // Header names keep their case here, and header() ignores case when looking them up; a
        // line with no colon, or one starting with a colon, is dropped.
        if (colon > 0) headers.getOrPut(line.substring(0, colon).trim()) { mutableListOf() }.add(line.substring(colon + 1).trim())
      }
      fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()
      val responseBody: InputStream = when {
        // Hijacked input is copied on a daemon thread, so output can be read at the same time;
        // shutting down output then tells the engine that stdin has ended.
        status == 101 || request.hijackedInput() != null -> {
          request.hijackedInput()?.let { hijacked ->
            thread(isDaemon = true, name = "docker hijacked input") {
              runCatching { hijacked.copyTo(out); out.flush(); socket.shutdownOutput() }
            }
          }
          input
        }
        header("Transfer-Encoding")?.contains("chunked", true) == true -> ChunkedInputStream(input)
        header("Content-Length") != null -> BoundedInputStream.builder().setInputStream(input).setMaxCount(header("Content-Length")!!.toLong()).get()
        else -> input
      }
      return object : DockerHttpClient.Response {
        override fun getStatusCode(): Int = status
        override fun getHeaders(): Map<String, List<String>> = headers
        override fun getBody(): InputStream = responseBody
        override fun close() = socket.close()
      }
    }
    catch (e: Exception) {
      // No response exists yet for the caller to close, so the socket is closed here.
      socket.close()
      throw e
    }
  }

  override fun close() = Unit

  private class ChunkedInputStream(private val input: InputStream) : InputStream() {
    private var left = 0L
    private var done = false

    override fun read(): Int {
      val one = ByteArray(1)
      return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xff
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
      if (done) return -1
      if (left == 0L) {
        // Example: the size line "1a;ext" gives 26, and anything after ';' is ignored.
        val size = readLine(input)?.substringBefore(';')?.trim()?.toLongOrNull(16) ?: throw IOException("Bad chunk header")
        if (size == 0L) {
          // A zero-size chunk ends the body, and the trailer lines are skipped up to the empty
          // line.
          while (!readLine(input).isNullOrEmpty()) Unit
          done = true
          return -1
        }
        left = size
      }
      val n = input.read(b, off, minOf(len.toLong(), left).toInt())
      if (n < 0) throw IOException("The engine closed the connection inside a chunk")
      left -= n
      // Consumes the line end that follows each chunk's data.
      if (left == 0L) readLine(input)
      return n
    }
  }

  private companion object {
    fun readLine(input: InputStream): String? {
      val line = ByteArrayOutputStream()
      while (true) {
        val c = input.read()
        // Null comes back only when nothing was read, so a last line without a line end is still
        // returned.
        if (c < 0) return if (line.size() == 0) null else line.toString(Charsets.ISO_8859_1)
        if (c == '\n'.code) return line.toString(Charsets.ISO_8859_1).removeSuffix("\r")
        line.write(c)
      }
    }
  }
}
