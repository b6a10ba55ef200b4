/*
 * Creates KLoggers backed by the IntelliJ platform logger. Each overload ends in
 * Logger.getInstance, keyed by a class or a name. The result is wrapped in an ApplicationLogger
 * and then in a KLogger.
 */
package com.intellij.spaceport.klogging.impl

import com.intellij.openapi.diagnostic.Logger
import kotlin.reflect.KClass
import libraries.klogging.KLogger
import libraries.klogging.KLoggerFactory
import libraries.klogging.loggerNameFromSource

object KLoggerFactoryIdea : KLoggerFactory {
  override fun logger(owner: KClass<*>): KLogger {
    val logger = Logger.getInstance(owner.java)
    return wrapLogger(logger)
  }

  /**
   * Keys the logger by the runtime class of owner, not its declared type.
   */
  override fun logger(owner: Any): KLogger = logger(owner.javaClass.kotlin)

  override fun logger(name: String): KLogger {
    val logger = Logger.getInstance(name)
    return wrapLogger(logger)
  }

  /**
   * The lambda is turned into a name by loggerNameFromSource, then handled by the String overload.
   */
  override fun logger(nameSource: () -> String): KLogger = logger(loggerNameFromSource(nameSource))

  private fun wrapLogger(logger: Logger): KLogger {
    return KLogger(wrapWithApplicationLogger(logger))
  }

  private fun wrapWithApplicationLogger(logger: Logger): ApplicationLogger {
    return ApplicationLogger(logger)
  }
}
