/*
 * Models one entry of an image's devcontainer.metadata label and reads the label text into such
 * entries. Every field is nullable with a null default, so an entry carries only what it sets. The
 * overridden properties let it be handled through BaseStatic and BaseDynamic like a feature
 * config. fromString reads the text as a tree, wraps a lone object into a one-element list and
 * binds each element on its own.
 */
package com.intellij.docker.agent.devcontainers.model

import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.PortAttribute
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.ShutdownAction
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.UserEnvProbe
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.WaitFor
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.getJson5Mapper

/**
 * One entry of the `devcontainer.metadata` label that an image built for a devcontainer carries.
 */
data class DevcontainerImageMetadataModel(
  val remoteUser: String? = null,
  val containerUser: String? = null,
  val shutdownAction: ShutdownAction? = null,
  override val init: Boolean? = null,
  override val privileged: Boolean? = null,
  override val capAdd: List<String>? = null,
  override val securityOpt: List<String>? = null,
  val forwardPorts: List<String>? = null,
  val portsAttributes: Map<String, PortAttribute?>? = null,
  override val containerEnv: Map<String, String?>? = null,
  val remoteEnv: Map<String, String?>? = null,
  val waitFor: WaitFor? = null,
  val userEnvProbe: UserEnvProbe? = null,
  val overrideCommand: Boolean? = null,
  val updateRemoteUserUID: Boolean? = null,
  val otherPortsAttributes: PortAttribute? = null,
  override val mounts: List<DockerMount>? = null,
  override val onCreateCommand: LifecycleScript? = null,
  override val updateContentCommand: LifecycleScript? = null,
  override val postCreateCommand: LifecycleScript? = null,
  override val postStartCommand: LifecycleScript? = null,
  override val postAttachCommand: LifecycleScript? = null,
  override val customizations: DevcontainerIdeConfig? = null,
  val entrypoint: String? = null,
) : DevcontainerProperties.BaseStatic, DevcontainerProperties.BaseDynamic {
  companion object {
    /**
     * The label holds an array of entries, the base image's first; a single object is one entry.
     */
    fun fromString(content: String): List<DevcontainerImageMetadataModel> {
      // Read as a tree first so the array and single-object forms can be told apart before
      // binding.
      val tree = getJson5Mapper().readTree(content)
      // For example `[{"init":true},{"remoteUser":"dev"}]` gives two models in label order,
      // `{"init":true}` gives one, and `[]` gives an empty list.
      return (if (tree.isArray) tree.toList() else listOf(tree))
        .map { getJson5Mapper().treeToValue(it, DevcontainerImageMetadataModel::class.java) }
    }
  }
}
