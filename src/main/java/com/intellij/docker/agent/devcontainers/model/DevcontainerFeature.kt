package com.intellij.docker.agent.devcontainers.model

import com.intellij.docker.agent.devcontainers.feautures.DevcontainerResource
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.settings.DockerMount

/**
 * A feature of a devcontainer: its reference, its config (from devcontainer.json at first, from its
 * devcontainer-feature.json once downloaded) and the folder it was extracted to.
 */
data class DevcontainerFeature(
  val ref: DevcontainerResource.Ref,
  val config: FeatureConfig,
  val cachePath: String? = null,
) {
  /** The folder of this feature in the features image; one per reference. */
  val featureFolderName: String
    get() = ref.getDependencyId().replace(Regex("[^A-Za-z0-9_.-]"), "_")

  /**
   * The options as the environment of install.sh: the name upper-cased with every character other
   * than a letter, digit or underscore made "_" (and a leading digit too), the value the chosen one
   * or else the default. Options with neither are left out.
   */
  fun getFeatureEnv(): List<EnvVar>? = config.options?.mapNotNull { (name, option) ->
    (option.value ?: option.default)?.let { EnvVar(name.replace(Regex("\\W"), "_").replace(Regex("^[\\d_]+"), "_").uppercase(), it) }
  }

  /**
   * One install.sh variable. For example, option "node-version" with value "18" gives
   * NODE_VERSION=18, and option "2fa" gives the name "_FA".
   */
  data class EnvVar(val name: String, val value: String)

  /**
   * The contents of a devcontainer-feature.json. A feature named in devcontainer.json is required;
   * one only named in another's `installsAfter` is not.
   */
  data class FeatureConfig(
    val id: String,
    val isRequired: Boolean = true,
    val installsAfter: List<DevcontainerResource.Ref>? = null,
    val dependsOn: Map<DevcontainerResource.Ref, Any?>? = null,
    val options: Map<String, Opt>? = null,
    override val containerEnv: Map<String, String?>? = null,
    override val init: Boolean? = null,
    override val privileged: Boolean? = null,
    override val capAdd: List<String>? = null,
    override val securityOpt: List<String>? = null,
    override val mounts: List<DockerMount>? = null,
    override val onCreateCommand: LifecycleScript? = null,
    override val updateContentCommand: LifecycleScript? = null,
    override val postCreateCommand: LifecycleScript? = null,
    override val postStartCommand: LifecycleScript? = null,
    override val postAttachCommand: LifecycleScript? = null,
    override val customizations: DevcontainerIdeConfig? = null,
    val entrypoint: String? = null,
  ) : DevcontainerProperties.BaseStatic, DevcontainerProperties.BaseDynamic

  /**
   * An option: its definition in devcontainer-feature.json gives the default, devcontainer.json
   * gives the value.
   */
  data class Opt(val default: String? = null, val value: String? = null) {
    /** This option's value over the definition [other]. */
    fun mergeWith(other: Opt): Opt = Opt(default = default ?: other.default, value = value ?: other.value)
  }

  /** An OCI image manifest; a feature is the first layer. */
  data class Manifest(val layers: List<Layer>) {
    /**
     * digest names the blob fetched from /blobs/, and mediaType is sent as that request's accept
     * header.
     */
    data class Layer(val digest: String, val mediaType: String)
  }
}
