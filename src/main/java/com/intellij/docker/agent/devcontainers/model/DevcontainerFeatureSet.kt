package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonValue
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureOrderResolver
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerResource
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerResource.SourceType

@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerFeatureSet(val features: @JvmSuppressWildcards List<DevcontainerFeature> = listOf()) {

  /**
   * The "features" object of devcontainer.json: a reference to its options, or to a string that is
   * the "version" option. Option values are kept as text.
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  constructor(features: Map<String, Any?>) : this(features.map { (id, options) ->
    val ref = DevcontainerResource.Ref(id)
    val values = when (options) {
      is Map<*, *> -> options.entries.associate { (name, value) -> name.toString() to value?.toString() }
      is String -> mapOf("version" to options)
      else -> emptyMap()
    }
    DevcontainerFeature(ref, DevcontainerFeature.FeatureConfig(id = ref.id, options = values.mapValues { DevcontainerFeature.Opt(value = it.value) }))
  })

  /** Written back in the form it is read in, so the model survives a write and a read. */
  @JsonValue
  fun toJsonValue(): Map<String, Map<String, String?>> =
    features.associate { it.ref.toFeatureId() to it.config.options.orEmpty().mapValues { (_, option) -> option.value } }

  private fun DevcontainerResource.Ref.toFeatureId(): String = when (getSource()) {
    SourceType.Local -> "$namespace/$id"
    SourceType.DirectTarball -> "https://$namespace/${DevcontainerResource.Ref.TARBALL_PREFIX}$id${DevcontainerResource.Ref.TARBALL_SUFFIX}"
    SourceType.BuiltIn -> "builtin:" + (if (namespace.isEmpty()) id else "$namespace/$id")
    SourceType.OCIRegistry -> "$registry/$namespace/$id:$tag"
  }

  /**
   * Returns the features in the installation order given by [DevcontainerFeatureOrderResolver].
   *
   * Features that are required but not part of this set are passed through [featureExtractor],
   * and its result is used in their place; all other features are kept as they are.
   */
  suspend fun resolveDependencies(overrideFeatureInstallOrder: List<String>, featureExtractor: suspend (DevcontainerFeature) -> DevcontainerFeature): List<DevcontainerFeature> {
    // Insertion follows the resolver's order, so the result keeps that installation order.
    val deps = mutableListOf<DevcontainerFeature>()

    for (feature in DevcontainerFeatureOrderResolver(this, overrideFeatureInstallOrder).order()) {
      // A feature is extracted only if it is both required and not already in this set; optional
      // ones pass through unchanged even when absent.
      val f = if (this.features.contains(feature) || !feature.config.isRequired) {
        feature
      } else {
        featureExtractor(feature)
      }
      deps.add(f)
    }

    return deps
  }
}
