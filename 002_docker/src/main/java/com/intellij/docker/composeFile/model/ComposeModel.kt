package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.BYTE_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.DICTIONARY_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.INTEGER_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.NUMBER_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.STRING_TYPE
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything

private val buildScalar: (Field) -> Unit = { field -> field.setRequired() }
private val networkSequence: (Field) -> Unit = { field -> stringSequence(field) }

/**
 * Builds the "isolation" field, which accepts only one of the three listed values.
 */
private fun YamlModelBuilder.isolation(): Field = withEnum("isolation", *arrayOf("default", "process", "hyperv"));

private fun YamlModelBuilder.secrets() {
  // A secret is either a plain reference or a long-syntax mapping; the nested builder describes
  // the mapping form, and withMultiplicityMany lets the key hold a sequence of them.
  invoke("secrets", SecretReferenceType(), YamlModelBuilder(computeFullName("secretsRef:longSyntax"), "secretsRef:longSyntax", this.version,
                                                            null).also {
    it.invoke("source", SecretReferenceType())
    it.invoke("target", STRING_TYPE())
    it.invoke("uid", INTEGER_TYPE(true))
    it.invoke("gid", INTEGER_TYPE(true))
    it.invoke("mode", INTEGER_TYPE(false))
    // The trailing Unit makes the lambda's result explicit instead of the last invoke's Field.
    Unit
  }.build()).withMultiplicityMany();
}

private fun YamlModelBuilder.ulimits() {
  val ulimitsName = computeFullName("ulimits")
  // The outer builder and each limit are built before being added, so every feature must be
  // registered before build() is called.
  val ulimitsBuilder = YamlModelBuilder(computeFullName("ulimits"), "ulimits", this.version, null).also {
    val limitName = it.computeFullName("ulimit:<any-key>")
    val limitBuilder = YamlModelBuilder(it.computeFullName("ulimit:<any-key>"), "ulimit:<any-key>", it.version, null).also { limit ->
      limit.invoke("soft", INTEGER_TYPE(false)).setRequired()
      limit.invoke("hard", INTEGER_TYPE(false)).setRequired()
      Unit
    }
    // each ulimit accepts any key and is either a plain integer or a soft/hard mapping
    val limitField = YamlModelBuilder.FieldWithDescription(limitName, "ulimit:<any-key>", limitBuilder.build())
    it.features.add(limitField)
    // Applying integerScalar to the any-name field lets a plain integer stand in for the soft/hard
    // mapping.
    integerScalar(limitField.withAnyName())
    Unit
  }
  features.add(YamlModelBuilder.FieldWithDescription(ulimitsName, "ulimits", ulimitsBuilder.build()))
}

private fun YamlModelBuilder.extensionField() {
  // Any key matching the pattern "x-.*", such as "x-common", is accepted with a value of any
  // shape.
  invoke(Regex("x-.*"), "extension-field", YamlAnything());
}

private fun YamlModelBuilder.labels() =
  stringSequence(invoke("labels", DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE("labels")));

private fun YamlModelBuilder.extraHosts() {
  stringSequence(invoke("extra_hosts", DICTIONARY_TYPE("extra_hosts")));
}

private fun YamlModelBuilder.deployConfig() {
   // The rollout settings shared by the deploy configuration sections.
   invoke("parallelism", UnsignedType())
   invoke("delay", DurationType())
   withEnum("failure_action", *arrayOf("continue", "rollback", "pause"))
   invoke("monitor", DurationType())
   invoke("max_failure_ratio", NUMBER_TYPE(false))
}

private fun YamlModelBuilder.order(): Field = withEnum("order", *arrayOf("stop-first", "start-first"));

/**
 * Resource limits: cpus may be fractional, memory takes a byte size, and pids takes an integer.
 */
private fun YamlModelBuilder.resourcesConstraints() {
    invoke("cpus", NUMBER_TYPE(true))
    invoke("memory", BYTE_TYPE())
    invoke("pids", INTEGER_TYPE(false))
}
