/*
 * Builds the YAML meta-type schema that describes a compose file, with one builder DSL call per
 * allowed key. dockerComposeModel declares the top-level keys and hands each service, network,
 * volume, secret and config entry to private extension functions on YamlModelBuilder, which add
 * their fields to whichever builder they are called on. Some keys are declared only inside
 * fromVersions blocks, so the result depends on the version passed in. Small helpers such as
 * labels, isolation and order are reused, so one change there alters every block that calls them.
 * Each nested builder must be complete before build() is called, because build() captures its
 * fields.
 */
package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.DockerImageReferenceType
import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.BOOLEAN_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.BYTE_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.DICTIONARY_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.INTEGER_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.NUMBER_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.STRING_TYPE
import com.intellij.openapi.util.Version
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * The schema of a compose file of the version (the Compose Specification, with every version's keys,
 * when the file names none): the top-level keys, each service's keys, networks, volumes, secrets and
 * configs. Keys named `x-…` are allowed at the top level and in services.
 */
internal fun dockerComposeModel(version: Version?): YamlMetaType = YamlModelBuilder(null, "docker-compose", version).apply {
  "version"(ComposeStrictStringType())
  "name"(STRING_TYPE())
  "services"(Markers.TopLevelServicesGroup::class.java) {
    "<service>"(Markers.SingleComposeService::class.java) { service() }.withAnyName()
  }
  "networks" { "<network>" { network() }.withAnyName() }
  "volumes" { "<volume>" { volume() }.withAnyName() }
  // The secrets and configs blocks are registered only through fromVersions, with 3.1 and 3.3 as
  // their lower bounds.
  fromVersions(Version(3, 1)) {
    "secrets" { "<secret>" { fileObject(); "environment"(STRING_TYPE()) }.withAnyName() }
  }
  fromVersions(Version(3, 3)) {
    "configs" { "<config>" { fileObject() }.withAnyName() }
  }
  // This lets top-level keys that match the x- pattern through with any value.
  extensionField()
}.build()

/**
 * Declares the keys of one service entry. Keys given two types, such as build and volumes, accept
 * either a plain string or the mapping described by the second argument.
 */
private fun YamlModelBuilder.service() {
  "image"(DockerImageReferenceType("docker-compose:image"))
  "build"(STRING_TYPE(), "build".metaClass {
    // The buildScalar lambda marks context as required inside the long form of build.
    buildScalar("context"(STRING_TYPE()))
    "dockerfile"(STRING_TYPE())
    "args"(DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE("args")).stringSequence()
    "target"(STRING_TYPE())
    labels()
    isolation()
  })
  "container_name"(STRING_TYPE())
  "hostname"(STRING_TYPE())
  "platform"(STRING_TYPE())
  "command"(STRING_TYPE()).oneOrMany()
  "entrypoint"(STRING_TYPE()).oneOrMany()
  "working_dir"(STRING_TYPE())
  "user"(STRING_TYPE())
  "environment"(DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE("environment")).stringSequence()
  "env_file"(STRING_TYPE()).oneOrMany()
  "ports"(STRING_TYPE()).withMultiplicityMany()
  "expose"(STRING_TYPE()).withMultiplicityMany()
  "volumes"(STRING_TYPE(), "volumes".metaClass {
    "type".withEnum("volume", "bind", "tmpfs", "npipe")
    "source"(STRING_TYPE())
    "target"(STRING_TYPE())
    "read_only"(BOOLEAN_TYPE())
  }).withMultiplicityMany()
  "depends_on" {
    "<service>" { "condition".withEnum("service_started", "service_healthy", "service_completed_successfully") }.withAnyName()
  }.stringSequence()
  "restart".withEnum("no", "always", "on-failure", "unless-stopped")
  "pull_policy".withEnum("always", "never", "missing", "build")
  "network_mode"(NetworkMode())
  // The networkSequence lambda applies stringSequence() to the service's networks mapping field.
  networkSequence("networks" {
    "<network>" {
      "aliases"(STRING_TYPE()).withMultiplicityMany()
      "ipv4_address"(STRING_TYPE())
      "ipv6_address"(STRING_TYPE())
    }.withAnyName()
  })
  "healthcheck" {
    "test"(STRING_TYPE()).oneOrMany()
    "interval"(DurationType())
    "timeout"(DurationType())
    "retries"(UnsignedType())
    "start_period"(DurationType())
    "disable"(BOOLEAN_TYPE())
  }
  "stop_grace_period"(DurationType())
  // This loop declares five boolean keys, the same as writing each as its own BOOLEAN_TYPE call.
  for (flag in listOf("privileged", "read_only", "tty", "stdin_open", "init")) flag(BOOLEAN_TYPE())
  "cap_add"(STRING_TYPE()).withMultiplicityMany()
  "cap_drop"(STRING_TYPE()).withMultiplicityMany()
  "dns"(STRING_TYPE()).oneOrMany()
  "mem_limit"(BYTE_TYPE())
  "shm_size"(BYTE_TYPE())
  "logging" {
    "driver"(STRING_TYPE())
    "options"(DICTIONARY_TYPE("options"))
  }
  labels()
  extraHosts()
  isolation()
  ulimits()
  // Service-level secrets exist only from 3.1, the same bound as the top-level secrets block.
  fromVersions(Version(3, 1)) { secrets() }
  // The deploy section is gated from 3.0.
  fromVersions(Version(3, 0)) { deploy() }
  // An extension field is also registered on each service, not only at the top level.
  extensionField()
}

/**
 * Both update_config and rollback_config get the same fields from deployConfig and order, so
 * editing either helper changes both.
 */
private fun YamlModelBuilder.deploy() {
  "deploy" {
    "mode".withEnum("replicated", "global")
    "replicas"(UnsignedType())
    labels()
    "update_config" { deployConfig(); order() }
    "rollback_config" { deployConfig(); order() }
    "resources" {
      "limits" { resourcesConstraints() }
      "reservations" { resourcesConstraints() }
    }
    "restart_policy" {
      "condition".withEnum("none", "on-failure", "any")
      "delay"(DurationType())
      "max_attempts"(UnsignedType())
      "window"(DurationType())
    }
  }
}

/**
 * Networks differ from volumes only by the extra internal and attachable flags.
 */
private fun YamlModelBuilder.network() {
  "driver"(STRING_TYPE())
  "driver_opts"(DICTIONARY_TYPE("driver_opts"))
  "external"(BOOLEAN_TYPE())
  "internal"(BOOLEAN_TYPE())
  "attachable"(BOOLEAN_TYPE())
  "name"(STRING_TYPE())
  labels()
}

private fun YamlModelBuilder.volume() {
  "driver"(STRING_TYPE())
  "driver_opts"(DICTIONARY_TYPE("driver_opts"))
  "external"(BOOLEAN_TYPE())
  "name"(STRING_TYPE())
  labels()
}

/** A top-level secret or config: read from a file, or external under a name. */
private fun YamlModelBuilder.fileObject() {
  "file"(STRING_TYPE())
  "external"(BOOLEAN_TYPE())
  "name"(STRING_TYPE())
}

/**
 * This setter is kept as a lambda value so it can wrap the field that the invoke call returns.
 */
private val buildScalar: (Field) -> Unit = { field -> field.setRequired() }
private val networkSequence: (Field) -> Unit = { field -> field.stringSequence() }

/**
 * The spread passes the three values into withEnum's vararg. isolation is shared by the build
 * mapping and the service.
 */
private fun YamlModelBuilder.isolation(): Field = "isolation".withEnum(*arrayOf("default", "process", "hyperv"));

/**
 * Secrets are a list whose items are either a secret reference or a long-syntax mapping. That
 * mapping comes from a separate builder, named through computeFullName, which is built on the
 * spot.
 */
private fun YamlModelBuilder.secrets() {
  "secrets"(SecretReferenceType(), YamlModelBuilder("secretsRef:longSyntax".computeFullName(), "secretsRef:longSyntax", this.version,
                                                            null).apply {
    "source"(SecretReferenceType())
    "target"(STRING_TYPE())
    "uid"(INTEGER_TYPE(true))
    "gid"(INTEGER_TYPE(true))
    "mode"(INTEGER_TYPE(false))
  }.build()).withMultiplicityMany();
}

/**
 * Adds ulimits to the service by building two nested builders, the inner one for each limit and
 * the outer one for the ulimits mapping.
 */
private fun YamlModelBuilder.ulimits() {
  val ulimitsName = "ulimits".computeFullName()
  // Inside this apply, unqualified calls such as features resolve to ulimitsBuilder rather than to
  // the service builder.
  val ulimitsBuilder = YamlModelBuilder("ulimits".computeFullName(), "ulimits", this.version, null).apply {
    val limitName = "ulimit:<any-key>".computeFullName()
    // The inner builder requires both soft and hard whenever a limit is written as a mapping.
    val limitBuilder = YamlModelBuilder("ulimit:<any-key>".computeFullName(), "ulimit:<any-key>", version, null).apply {
      "soft"(INTEGER_TYPE(false)).setRequired()
      "hard"(INTEGER_TYPE(false)).setRequired()
    }
    // each ulimit accepts any key and is either a plain integer or a soft/hard mapping
    val limitField = YamlModelBuilder.FieldWithDescription(limitName, "ulimit:<any-key>", limitBuilder.build())
    // The field goes straight into ulimitsBuilder's features, which must happen before
    // ulimitsBuilder.build() on the outer line.
    features.add(limitField)
    // The returned values are discarded, so these calls matter only through their effect on
    // limitField, the same object already in features.
    limitField.withAnyName().integerScalar()
  }
  // Here features is the service builder's own list, so the finished ulimits type becomes a
  // service key.
  features.add(YamlModelBuilder.FieldWithDescription(ulimitsName, "ulimits", ulimitsBuilder.build()))
}

private fun YamlModelBuilder.extensionField() {
  // The regex itself is invoked as the key, so any key matching x- followed by anything is
  // accepted, and YamlAnything allows any value.
  Regex("x-.*")("extension-field", YamlAnything());
}

/**
 * This helper is shared by five blocks: the build mapping, services, deploy, networks and volumes.
 */
private fun YamlModelBuilder.labels() =
  "labels"(DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE("labels")).stringSequence();

private fun YamlModelBuilder.extraHosts() {
  "extra_hosts"(DICTIONARY_TYPE("extra_hosts")).stringSequence();
}

/**
 * Lists the update and rollback settings, where failure_action is limited to three values.
 */
private fun YamlModelBuilder.deployConfig() {
   "parallelism"(UnsignedType())
   "delay"(DurationType())
   "failure_action".withEnum(*arrayOf("continue", "rollback", "pause"))
   "monitor"(DurationType())
   "max_failure_ratio"(NUMBER_TYPE(false))
}

private fun YamlModelBuilder.order(): Field = "order".withEnum(*arrayOf("stop-first", "start-first"));

/**
 * These constraints are shared by limits and reservations, so a key added here applies to both.
 */
private fun YamlModelBuilder.resourcesConstraints() {
    "cpus"(NUMBER_TYPE(true))
    "memory"(BYTE_TYPE())
    "pids"(INTEGER_TYPE(false))
}
