package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * Reads compose files (YAML, and so JSON too) into the compose beans; keys that the beans do not
 * have are skipped.
 */
object DockerComposeDeserializer {
  /**
   * The Kotlin module lets Jackson build the data classes through their constructors, filling
   * absent keys with the parameter defaults.
   */
  val mapper: ObjectMapper = YAMLMapper()
    .registerKotlinModule()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    // a pull policy the beans do not name (daily, every_12h…) reads as none
    .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
}
