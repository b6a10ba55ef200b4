// Stand-in for the hosted service SDK's date formatting (runtime.date.formatDateTime): relative ("5 minutes ago") or
// the local date and time.
package runtime.date

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun formatDateTime(millis: Long, mode: DateTimeMode): String {
  if (mode == DateTimeMode.ABSOLUTE) return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))
  val minutes = (System.currentTimeMillis() - millis) / 60_000
  return when {
    minutes < 1 -> "just now"
    minutes < 60 -> "$minutes minutes ago"
    minutes < 48 * 60 -> "${minutes / 60} hours ago"
    else -> "${minutes / (24 * 60)} days ago"
  }
}
