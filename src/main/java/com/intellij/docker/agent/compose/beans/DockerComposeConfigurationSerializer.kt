package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.Writer

/** Writes a compose file model as YAML, leaving out the keys that are not set. */
class DockerComposeConfigurationSerializer private constructor(private val mapper: ObjectMapper) {
  /**
   * With Jackson's defaults the writer is closed after writing.
   */
  fun serialize(writer: Writer, configuration: DockerComposeConfiguration) = mapper.writeValue(writer, configuration)

  companion object {
    // The Kotlin module lets the data classes be written by their properties; with NON_NULL, null
    // values are dropped, but empty lists and maps are still written.
    fun newInstance() = DockerComposeConfigurationSerializer(
      YAMLMapper().registerKotlinModule().setSerializationInclusion(JsonInclude.Include.NON_NULL))
  }
}
