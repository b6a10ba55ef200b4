// Stand-in for the hosted service SDK's logger registry (libraries.klogging.KLoggers): the SDK's classes take their
// loggers from the factory installed here (a host installs its own; until then messages go to standard error).
package libraries.klogging

import kotlin.reflect.KClass

object KLoggers {
  @Volatile
  var factory: KLoggerFactory? = null

  fun logger(owner: KClass<*>): KLogger = factory?.logger(owner) ?: KLogger(StderrLogger(owner.java.name))

  private class StderrLogger(private val name: String) : BaseLogger {
    override val isTraceEnabled = false
    override val isDebugEnabled = false
    override val isInfoEnabled = true
    override val isWarnEnabled = true
    override val isErrorEnabled = true
    private fun print(level: String, message: Any?, t: Throwable? = null) = System.err.println("$level [$name] $message" + (t?.let { " $it" } ?: ""))
    override fun trace(message: Any?) {}
    override fun debug(message: Any?) {}
    override fun info(message: Any?) = print("INFO", message)
    override fun warn(message: Any?) = print("WARN", message)
    override fun error(message: Any?) = print("ERROR", message)
    override fun trace(t: Throwable, message: Any?) {}
    override fun debug(t: Throwable, message: Any?) {}
    override fun info(t: Throwable, message: Any?) = print("INFO", message, t)
    override fun warn(t: Throwable, message: Any?) = print("WARN", message, t)
    override fun error(t: Throwable, message: Any?) = print("ERROR", message, t)
  }
}
