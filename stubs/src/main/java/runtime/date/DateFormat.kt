// Stand-in for the hosted service SDK's date formats (runtime.date.DateFormat): java.time patterns.
package runtime.date

enum class DateFormat(val pattern: String) {
  HOURS_AND_MINUTES("HH:mm"),
}
