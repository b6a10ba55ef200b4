package com.intellij.spaceport.gateway.utils

import java.io.IOException
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class PollingOptions(
  @Volatile
  var intervalMilliseconds: Duration = DEFAULT_POLLING_INTERVAL,
  val ignoreExceptions: List<KClass<out Throwable>> = listOf(),
  val ignoreCauses: List<KClass<out Throwable>> = listOf(IOException::class)
) {
  companion object {
    private val DEFAULT_POLLING_INTERVAL = 3.seconds
  }
}
