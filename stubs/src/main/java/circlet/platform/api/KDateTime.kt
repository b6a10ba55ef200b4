// Stand-in for the hosted service SDK's date-time (circlet.platform.api.KDateTime): an instant in epoch milliseconds.
package circlet.platform.api

import kotlinx.serialization.Serializable

@Serializable
data class KDateTime(val timestamp: Long)

val KDateTime.millis: Long get() = timestamp

/** The present moment. */
val ANow: KDateTime get() = KDateTime(System.currentTimeMillis())

/** The instant in this machine's time zone, as [format] writes it. */
fun KDateTime.format(format: runtime.date.DateFormat): String =
  java.time.format.DateTimeFormatter.ofPattern(format.pattern).withZone(java.time.ZoneId.systemDefault())
    .format(java.time.Instant.ofEpochMilli(timestamp))
