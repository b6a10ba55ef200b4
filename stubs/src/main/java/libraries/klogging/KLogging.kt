// Stand-in for the hosted service SDK's logger holder (libraries.klogging.KLogging): a companion object that gives its
// class a `logger`.
package libraries.klogging

open class KLogging {
  val logger: KLogger by lazy { KLoggers.logger(this::class.java.enclosingClass?.kotlin ?: this::class) }
}

inline fun KLogger.info(t: Throwable, message: () -> Any?) { if (isInfoEnabled) info(t, message()) }
inline fun KLogger.info(message: () -> Any?) { if (isInfoEnabled) info(message()) }
inline fun KLogger.warn(t: Throwable, message: () -> Any?) { if (isWarnEnabled) warn(t, message()) }
inline fun KLogger.error(t: Throwable, message: () -> Any?) { if (isErrorEnabled) error(t, message()) }
