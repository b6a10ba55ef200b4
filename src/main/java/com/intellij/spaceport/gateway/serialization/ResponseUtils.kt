package com.intellij.spaceport.gateway.serialization

import kotlinx.serialization.json.Json

/**
 * One shared Json configuration; decoding does not fail when responses carry fields the models
 * lack.
 */
object ResponseUtils {
  /** Fields the models don't name are skipped. */
  val format: Json = Json { ignoreUnknownKeys = true }
}
