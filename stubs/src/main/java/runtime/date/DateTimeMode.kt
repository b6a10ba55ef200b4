// Stand-in for the hosted service SDK's date formats (runtime.date.DateTimeMode).
package runtime.date

enum class DateTimeMode { RELATIVE, ABSOLUTE }
