// Stand-in for the IDE's date formatting (com.intellij.util.text.DateFormatUtil): "Today"/"Yesterday" with the time,
// else the date and time, in this machine's zone.
package com.intellij.util.text

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object DateFormatUtil {
  @JvmStatic
  fun formatPrettyDateTime(time: Long): String {
    val dateTime = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())
    val timeText = dateTime.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
    return when (dateTime.toLocalDate()) {
      LocalDate.now() -> "Today $timeText"
      LocalDate.now().minusDays(1) -> "Yesterday $timeText"
      else -> dateTime.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))
    }
  }
}
