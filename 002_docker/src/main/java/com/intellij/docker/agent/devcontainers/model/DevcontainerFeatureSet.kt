package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureOrderResolver

@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerFeatureSet(val features: @JvmSuppressWildcards List<DevcontainerFeature> = listOf()) {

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
