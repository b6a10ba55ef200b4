/*
 * Gives devcontainer feature handling one object for fetching remote data, picking a cache
 * directory and reporting messages. The abstract base holds an optional authorization value that
 * withDefaultHeaders merges into request headers. Subclasses supply text and binary GETs, header
 * extraction from failures and the cache path. RemoteProxy does the requests with Ktor and chooses
 * the cache path from the target's OS. The companion chooses output from the coroutine context: if
 * the printer found there converts to a TTY pipe, messages go both to the log and to that pipe;
 * otherwise they go only to the log.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.util.HttpRequestExecutor
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readBytes
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.util.toUpperCasePreservingASCIIRules
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext
import kotlin.io.use
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class DevcontainerDataExchangeProxy {
  companion object {
    const val WWW_AUTH_HEADER: String = "WWW-Authenticate"
    const val REQ_AUTH_HEADER: String = "authorization"
    const val REQ_USER_AGENT: String = "user-agent"
    const val USER_AGENT_DEV_CONTAINER: String = "devcontainer"

    /**
     * Shared by LoggingPrinter and by the non-TTY sink fallback in getCurrTty.
     */
    val logger: Logger = LoggerFactory.getLogger(DevcontainerFeature::class.java)

    fun getCurrMessagesPrinter(context: CoroutineContext): DockerMessagesPrinter  {
      return getCurrPipe(context)?.let { CombinedMessagesPrinter(LoggingPrinter(), it) }
             ?: LoggingPrinter()
    }

    private fun getCurrPipe(context: CoroutineContext): DockerTerminalPipe.WithTty? {
      return DockerMessagesPrinter.getMessagesPrinter(context)
               ?.asPipe()
    }

    /**
     * Without a pipe in the context, each chunk written to the returned sink is logged at info
     * level.
     */
    fun getCurrTty(context: CoroutineContext): TtySink {
      return getCurrPipe(context)?.asTtySink()
             ?: TtySink.wrapNonTty { logger.info(it) }
    }
  }

  abstract val printer: DockerMessagesPrinter
  abstract suspend fun httpGet(url: String, headers: Map<String, String> = mapOf()): String
  abstract suspend fun httpGetBin(url: String, headers: Map<String, String> = mapOf()): ByteArray
  abstract fun headersFromThrowable(t: Throwable?): Headers?
  abstract suspend fun getCachePath(workingDir: Path): String

  /**
   * Stays null until setAuthHeader is called; while null, no authorization header is added.
   */
  private var authHeader: String? = null

  fun setAuthHeader(authHeader: String?) {
    this.authHeader = authHeader
  }

  open fun cleanup() {}

  /**
   * Works on a copy, so the caller's map is untouched, and keys the caller already set win.
   * Example: with authHeader "Bearer x" and input {user-agent: foo}, the result is {user-agent:
   * foo, authorization: Bearer x}.
   */
  fun withDefaultHeaders(headers: Map<String, String> = mapOf()): Map<String, String> {
    return headers.toMutableMap().apply {
      if (!this.containsKey(REQ_AUTH_HEADER)) {
        this@DevcontainerDataExchangeProxy.authHeader?.let { this[REQ_AUTH_HEADER] = it }
      }
      if (!this.containsKey(REQ_USER_AGENT)) {
        this[REQ_USER_AGENT] = USER_AGENT_DEV_CONTAINER
      }
    }
  }

  class RemoteProxy(override val printer: DockerMessagesPrinter) : DevcontainerDataExchangeProxy() {
    private companion object {
      const val WIN_LOCAL_APP_DATA_ENV: String = "LOCALAPPDATA"

      const val WIN_LOCAL_APP_DATA_REL_PATH: String = "JetBrains\\DevContainers\\Cache"

      const val DEFAULT_CACHE_DIR: String = ".cache/JetBrains/DevContainers"
      const val TIMEOUT: Long = 10000L // 10 seconds
    }

    override suspend fun httpGet(url: String, headers: Map<String, String>): String {
      // A new executor is built on every call, each with the 10 second timeout.
      val req = HttpRequestExecutor(TIMEOUT)
      return req.httpGet(url, headers)
    }

    override suspend fun httpGetBin(url: String, headers: Map<String, String>): ByteArray {
      // A fresh client is created per call and closed by use after the body has been read.
      return ProxyAwareHttpClientFactory.newClientUsingProxyIfPossible().use { client ->
        HttpRequestBuilder().apply {
          url(url)
          headers.forEach { (k, v) ->
            this.headers.append(k, v)
          }
          method = HttpMethod.Get
        }.let { req ->
          HttpStatement(req, client)
        }.execute().let { res ->
          val status = res.status.value
          // Any non-2xx status throws a RequestException that carries the response, so callers can
          // later read its headers through headersFromThrowable.
          if (status < 200 || status >= 300) {
            throw HttpRequestExecutor.RequestException(res)
          } else {
            res.readBytes()
          }
        }
      }
    }

    /**
     * Only RequestException yields headers; any other throwable, or null, gives null.
     */
    override fun headersFromThrowable(t: Throwable?): Headers? {
      return when (t) {
        is HttpRequestExecutor.RequestException -> t.httpResponse.headers
        else -> null
      }
    }

    override suspend fun getCachePath(workingDir: Path): String {
      val _eel = DockerEel.getFacade(workingDir)

      // LOCALAPPDATA comes from this process's environment, not the target's. If it is unset, the
      // code falls through to the user-home path below. Example: C:\Users\a\AppData\Local becomes
      // C:\Users\a\AppData\Local\JetBrains\DevContainers\Cache.
      if (_eel.isWindows()) {
        val appDataDir = System.getenv(WIN_LOCAL_APP_DATA_ENV)
        if (appDataDir != null) {
          return "$appDataDir\\$WIN_LOCAL_APP_DATA_REL_PATH"
        }
      }
      return "${_eel.userHome}/$DEFAULT_CACHE_DIR"
    }

    private fun isWindows(): Boolean =
      System.getProperty("os.name")!!.toUpperCasePreservingASCIIRules().startsWith("WINDOWS")
  }

  /**
   * Forwards each message to every output in the order given. An exception from one output stops
   * delivery to the outputs after it.
   */
  class CombinedMessagesPrinter(private vararg val outputs: DockerMessagesPrinter) :
    DockerMessagesPrinter {
    override fun printError(error: String) {
      for (output in outputs) {
        output.printError(error)
      }
    }

    override fun printInfo(info: String) {
      for (output in outputs) {
        output.printInfo(info)
      }
    }

    override fun printSuccess(success: String) {
      for (output in outputs) {
        output.printSuccess(success)
      }
    }

    override fun printWarning(warning: String) {
      for (output in outputs) {
        output.printWarning(warning)
      }
    }
  }

  /**
   * Maps success messages to info level, since the logger has no separate success level.
   */
  class LoggingPrinter : DockerMessagesPrinter {
    override fun printInfo(info: String) {
      logger.info(info)
    }

    override fun printWarning(warning: String) {
      logger.warn(warning)
    }

    override fun printError(error: String) {
      logger.error(error)
    }

    override fun printSuccess(success: String) {
      logger.info(success)
    }
  }
}
