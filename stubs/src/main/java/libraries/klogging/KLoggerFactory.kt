// Stand-in for the hosted service SDK's logger factory (libraries.klogging.KLoggerFactory).
package libraries.klogging

import kotlin.reflect.KClass

interface KLoggerFactory {
  fun logger(owner: KClass<*>): KLogger
  fun logger(owner: Any): KLogger
  fun logger(name: String): KLogger
  fun logger(nameSource: () -> String): KLogger
}

/** The logger name of a name source: its text, less a `Kt` facade suffix and a `$…` inner-class part. */
fun loggerNameFromSource(nameSource: () -> String): String =
  nameSource().substringBefore('$').removeSuffix("Kt")
