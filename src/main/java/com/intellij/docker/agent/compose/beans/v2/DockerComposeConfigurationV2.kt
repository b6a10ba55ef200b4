package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.util.StdConverter
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase
import com.intellij.docker.agent.compose.beans.ServiceVolume
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.util.ParametersListParser

/** A compose file of the later format, as `docker compose config` prints it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerComposeConfigurationV2(
  val name: String? = null,
  val services: Map<String, DockerComposeServiceV2> = emptyMap(),
  val volumes: Map<String, DockerComposeVolumeV2>? = null,
) : DockerComposeConfiguration {
  /**
   * Dispatches to the overload for the later format.
   */
  override fun <R> accept(visitor: DockerComposeConfiguration.Visitor<R>): R = visitor.visit(this)
}

/** A service; `ports` and `volumes` are written in the short and the long syntax, and not read. */
@JsonIgnoreProperties(ignoreUnknown = true, value = ["ports", "volumes"], allowGetters = true)
data class DockerComposeServiceV2(
  val image: String? = null,
  val build: Build? = null,
  @JsonProperty("depends_on") val dependsOn: DependsOn? = null,
  val user: String? = null,
  /** The environment files: paths, or objects with a `path`, as the compose version prints them. */
  @JsonProperty("env_file") val envFile: JsonNode? = null,
  @JsonProperty("pull_policy") val pullPolicy: PullPolicy? = null,
  val init: Boolean? = null,
  val privileged: Boolean? = null,
  @JsonDeserialize(converter = NamesToValues::class) val environment: Map<String, String?>? = null,
  val ports: List<DockerComposePort>? = null,
  @JsonDeserialize(converter = NamesToValues::class) val labels: Map<String, String>? = null,
  @JsonDeserialize(converter = Words::class) val command: List<String>? = null,
  @JsonDeserialize(converter = Words::class) val entrypoint: List<String>? = null,
  @JsonProperty("security_opt") val securityOpt: List<String>? = null,
  @JsonProperty("cap_add") val capAdd: List<String>? = null,
  val volumes: List<ServiceVolume>? = null,
) : DockerComposeServiceBase {
  /**
   * Build keys other than context and dockerfile are skipped.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Build(val context: String? = null, val dockerfile: String? = null)

  /**
   * Entries are lowercase so they match the compose values as written; with the deserializer's
   * settings, any other value reads as null.
   */
  @Suppress("EnumEntryName")
  enum class PullPolicy { always, never, missing, build }
}

/** A map, or a list of `NAME=value` (a bare `NAME`: no value), the form `config --no-interpolate` keeps as written. */
private class NamesToValues : StdConverter<JsonNode, Map<String, String?>>() {
  /**
   * In the map form a YAML null becomes a null value, and other scalars become their text, so
   * PORT: 80 gives "80". If a name repeats, the last entry wins.
   */
  override fun convert(value: JsonNode): Map<String, String?> =
    if (value.isArray) value.associate { DockerEnvVarImpl.from(it.asText()).let { env -> env.name to env.value } }
    else value.fields().asSequence().associate { it.key to it.value.takeUnless(JsonNode::isNull)?.asText() }
}

/** A list, or a string of words (`sleep infinity`), the form `config --no-interpolate` keeps as written. */
private class Words : StdConverter<JsonNode, List<String>>() {
  /**
   * A string is split into words with quoting respected, e.g. sleep infinity gives [sleep,
   * infinity]; each array element is taken as its text.
   */
  override fun convert(value: JsonNode): List<String> =
    if (value.isTextual) ParametersListParser.parse(value.asText()) else value.map(JsonNode::asText)
}
