package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase

/** A compose file of the later format, as `docker compose config` prints it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerComposeConfigurationV2(
  val name: String? = null,
  val services: Map<String, DockerComposeServiceV2> = emptyMap(),
) : DockerComposeConfiguration {
  override fun <R> accept(visitor: DockerComposeConfiguration.Visitor<R>): R = visitor.visit(this)
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerComposeServiceV2(
  val image: String? = null,
  val build: Build? = null,
  @JsonProperty("depends_on") val dependsOn: DependsOn? = null,
  val user: String? = null,
  /** The environment files: paths, or objects with a `path`, as the compose version prints them. */
  @JsonProperty("env_file") val envFile: JsonNode? = null,
) : DockerComposeServiceBase {
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Build(val context: String? = null, val dockerfile: String? = null)
}
