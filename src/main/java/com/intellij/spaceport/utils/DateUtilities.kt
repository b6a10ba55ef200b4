/*
 * Formats millisecond timestamps, given as a Long or a KDateTime, as pretty date-time text, and
 * formats durations as narrow approximate text.
 */
@file:JvmName("DateUtilitiesKt")

package com.intellij.spaceport.utils

import circlet.platform.api.KDateTime
import circlet.platform.api.millis

import com.intellij.ide.nls.NlsMessages
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.text.DateFormatUtil

import java.util.concurrent.TimeUnit

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@NlsSafe
fun Long.formatPrettyDateTime(): String = DateFormatUtil.formatPrettyDateTime(this)

@ApiStatus.Internal
@NlsSafe
fun KDateTime.formatPrettyDateTime(): String = DateFormatUtil.formatPrettyDateTime(millis)

@ApiStatus.Internal
fun formatDuration(millis: Long): String {
  val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
  // Durations of a second or more are cut to whole seconds, so 1500 ms becomes 1000 ms; shorter,
  // zero or negative values pass through unchanged.
  return NlsMessages.formatDurationApproximateNarrow(if (seconds > 0) TimeUnit.SECONDS.toMillis(seconds) else millis)
}
