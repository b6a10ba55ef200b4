package com.intellij.docker.agent.util

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import java.nio.charset.StandardCharsets
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

fun DockerClient.lastMessageTimestamp(containerId: String): ZonedDateTime? {
  val logToLastTimestampCallback = object : AgentResultCallbackTemplate.Adapter<Frame>() {
    private val log = StringBuffer()

    override fun onNext(logFrame: Frame?) {
      log.append(logFrame?.let { String(it.payload, StandardCharsets.UTF_8) })
    }

    // If the buffer holds no non-blank line, last throws; the runCatching around the call then
    // makes the result null.
    fun timestamp(): ZonedDateTime? =
      log.split("\n")
        .last { it.isNotBlank() }.toDockerMessage()?.timestamp
  }
  return runCatching {
    logContainerCmd(containerId)
      .withStdErr(true)
      .withStdOut(true)
      .withTimestamps(true)
      .withTail(1)
      .exec(logToLastTimestampCallback)
      .awaitStarted(100, TimeUnit.MILLISECONDS)
    logToLastTimestampCallback.awaitCompletion(100, TimeUnit.MILLISECONDS)
    logToLastTimestampCallback.timestamp()
  }.getOrNull()
}

/**
 * Given "[T] hello  ", the timestamp group is "T" and the entry is "hello", because the lazy entry
 * group leaves trailing whitespace outside it.
 */
private val timestampPattern = "^\\[?(?<timestamp>[^\\s\\]]*)]? "
private val messagePattern = "(?<entry>.*?)\\s*$"

fun String.toDockerMessage(): DockerLogMessage? {
  val regex = Pattern.compile(timestampPattern + messagePattern, Pattern.DOTALL)

  val matcher = regex.matcher(this)
  if (matcher.find()) {
    return kotlin.runCatching {
      // If the timestamp text does not parse, runCatching returns null instead of throwing.
      DockerLogMessage(
        timestamp = ZonedDateTime.parse(matcher.group("timestamp")).truncatedTo(ChronoUnit.NANOS),
        message = matcher.group("entry")
      )
    }.getOrNull()
  }
  else {
    return null
  }
}

data class DockerLogMessage(val timestamp: ZonedDateTime, val message: String)
