/*
 * Merges a devcontainer build configuration with lists of image-metadata entries or feature
 * configs, producing a new config through data-class copies rather than mutation. Both entry
 * points send each property through a private helper by kind: scalars fall back to the last
 * defining entry, booleans are OR-ed, string lists are unioned, maps and mounts let later sources
 * override earlier ones with the config's own values applied last, and lifecycle scripts
 * concatenate commands. Each helper returns null early when the own value is null and nullize
 * gives null for the non-null entries.
 */
package com.intellij.docker.agent.devcontainers.merge

import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.nullize

/**
 * Entries are read in list order, so for maps, mounts and lifecycle commands a later entry
 * overrides or follows an earlier one. Entrypoints of the entries that declare one are appended
 * after the existing entrypoints in that same order.
 */
internal fun DevcontainerBuildConfig.mergeWithImageMetadata(configs: List<DevcontainerImageMetadataModel>): DevcontainerBuildConfig {
  // single-value properties are taken from the last metadata entry that defines them
  val configsList = configs.reversed()
  val commonPropertiesMerged = this.devcontainerJsonModel.copy(
    remoteUser = devcontainerJsonModel.remoteUser ?: (configsList.firstNotNullOfOrNull { it.remoteUser }),
    containerUser = devcontainerJsonModel.containerUser ?: (configsList.firstNotNullOfOrNull { it.containerUser }),
    shutdownAction = devcontainerJsonModel.shutdownAction ?: (configsList.firstNotNullOfOrNull { it.shutdownAction }),
    init = devcontainerJsonModel.init.any(configs.map { it.init }),
    privileged = devcontainerJsonModel.privileged.any(configs.map { it.privileged }),
    capAdd = devcontainerJsonModel.capAdd.unionOf(configs.map { it.capAdd }),
    securityOpt = devcontainerJsonModel.securityOpt.unionOf(configs.map { it.securityOpt }),
    forwardPorts = devcontainerJsonModel.forwardPorts.mergePorts(configs.map { it.forwardPorts }),
    portsAttributes = devcontainerJsonModel.portsAttributes.mergeMaps(configs.map { it.portsAttributes }),
    containerEnv = devcontainerJsonModel.containerEnv.mergeMaps(configs.map { it.containerEnv }),
    remoteEnv = devcontainerJsonModel.remoteEnv.mergeMaps(configs.map { it.remoteEnv }),
    waitFor = devcontainerJsonModel.waitFor ?: (configsList.firstNotNullOfOrNull { it.waitFor }),
    userEnvProbe = devcontainerJsonModel.userEnvProbe ?: (configsList.firstNotNullOfOrNull { it.userEnvProbe }),
    overrideCommand = devcontainerJsonModel.overrideCommand ?: (configsList.firstNotNullOfOrNull { it.overrideCommand }),
    updateRemoteUserUID = devcontainerJsonModel.updateRemoteUserUID ?: (configsList.firstNotNullOfOrNull { it.updateRemoteUserUID }),
    otherPortsAttributes = devcontainerJsonModel.otherPortsAttributes ?: (configsList.firstNotNullOfOrNull { it.otherPortsAttributes }),
    mounts = devcontainerJsonModel.mounts.mergeMounts(configs.map { it.mounts }),
    onCreateCommand = devcontainerJsonModel.onCreateCommand.mergeLifecycleCommands(configs.map { it.onCreateCommand }),
    updateContentCommand = devcontainerJsonModel.updateContentCommand.mergeLifecycleCommands(configs.map { it.updateContentCommand }),
    postCreateCommand = devcontainerJsonModel.postCreateCommand.mergeLifecycleCommands(configs.map { it.postCreateCommand }),
    postStartCommand = devcontainerJsonModel.postStartCommand.mergeLifecycleCommands(configs.map { it.postStartCommand }),
    postAttachCommand = devcontainerJsonModel.postAttachCommand.mergeLifecycleCommands(configs.map { it.postAttachCommand }),
  )
  return this.copy(
    devcontainerJsonModel = commonPropertiesMerged,
    entrypoints = this.entrypoints + configs.mapNotNull { it.entrypoint }
  )
}

/**
 * Same merge rules as for image metadata, limited to these properties, so scalar settings such as
 * remoteUser or waitFor stay as they are in the config.
 */
internal fun DevcontainerBuildConfig.mergeWithFeatureConfigs(configs: List<DevcontainerFeature.FeatureConfig>): DevcontainerBuildConfig {
  val commonPropertiesMerged = this.devcontainerJsonModel.copy(
    init = devcontainerJsonModel.init.any(configs.map { it.init }),
    privileged = devcontainerJsonModel.privileged.any(configs.map { it.privileged }),
    capAdd = devcontainerJsonModel.capAdd.unionOf(configs.map { it.capAdd }),
    securityOpt = devcontainerJsonModel.securityOpt.unionOf(configs.map { it.securityOpt }),
    containerEnv = devcontainerJsonModel.containerEnv.mergeMaps(configs.map { it.containerEnv }),
    mounts = devcontainerJsonModel.mounts.mergeMounts(configs.map { it.mounts }),
    onCreateCommand = devcontainerJsonModel.onCreateCommand.mergeLifecycleCommands(configs.map { it.onCreateCommand }),
    updateContentCommand = devcontainerJsonModel.updateContentCommand.mergeLifecycleCommands(configs.map { it.updateContentCommand }),
    postCreateCommand = devcontainerJsonModel.postCreateCommand.mergeLifecycleCommands(configs.map { it.postCreateCommand }),
    postStartCommand = devcontainerJsonModel.postStartCommand.mergeLifecycleCommands(configs.map { it.postStartCommand }),
    postAttachCommand = devcontainerJsonModel.postAttachCommand.mergeLifecycleCommands(configs.map { it.postAttachCommand }),
  )
  return this.copy(
    devcontainerJsonModel = commonPropertiesMerged,
    entrypoints = this.entrypoints + configs.mapNotNull { it.entrypoint }
  )
}

// for each target the last mount wins; own mounts come after the merged ones
private fun List<DockerMount>?.mergeMounts(list: List<List<DockerMount>?>): List<DockerMount>? {
  if (this == null && list.filterNotNull().nullize() == null) return null
  val mountsList = list.filterNotNull().flatten()
  // Own mounts are placed last so they win for their target. groupBy keeps the position where a
  // target first appears, so metadata /a followed by own /a with another source gives one /a
  // mount, at the metadata position, with the own source. Every kept mount gets workspace = false.
  return (mountsList + (this ?: emptyList()))
    .groupBy { it.target }
    .mapNotNull { (_, mounts) ->
      mounts.lastOrNull()?.copy(
        workspace = false,
      )
    }
}

private fun <K, V> Map<K, V>?.mergeMaps(maps: List<Map<K, V>?>): Map<K, V>? {
  if (this == null && maps.filterNotNull().nullize() == null) return null
  // Folding copies the entries into a fresh map, with later maps overriding earlier ones, and own
  // entries then override all of them: [{A=1},{A=2,B=3}] with own {B=4} gives {A=2,B=4}.
  return maps.filterNotNull().fold(mutableMapOf(), MutableMap<K, V>::with) + (this ?: emptyMap())
}

/**
 * Returns the receiver after putAll so it can serve as the fold operation.
 */
private fun <A, B> MutableMap<A, B>.with(other: Map<A, B>): MutableMap<A, B> = apply { putAll(other) }

@Suppress("SpreadOperator")
private fun List<String>?.unionOf(lists: List<List<String>?>): List<String>? {
  if(this == null && lists.filterNotNull().nullize() == null) return null
  // Own entries come first and distinct keeps the first occurrence, so the result is the own
  // values followed by the new values of each list in turn.
  return listOfNotNull(*(this ?: emptyList()).toTypedArray(), *lists.filterNotNull().flatten().toTypedArray()).distinct()
}

@Suppress("SpreadOperator")
private fun Boolean?.any(list: List<Boolean?>): Boolean? = listOfNotNull(this, *list.toTypedArray()).nullize()?.any { it }

private fun DevcontainerProperties.LifecycleScript?.mergeLifecycleCommands(
  lifecycles: List<DevcontainerProperties.LifecycleScript?>
): DevcontainerProperties.LifecycleScript? {
  if (this == null && lifecycles.filterNotNull().nullize() == null) return null
  // Own commands come before those of the entries, which follow in list order. The concatenation
  // is wrapped in a new LifecycleScript.
  val lifecycleCommands = (this?.commands ?: emptyList()) +
                          (lifecycles.mapNotNull { it?.commands }.flatten())
  return lifecycleCommands.nullize()?.let { DevcontainerProperties.LifecycleScript(commands = it) }
}

/**
 * Two ports that differ only by a localhost: prefix count as one, and the first is kept: own
 * [3000] with [[localhost:3000, 8080]] gives [3000, 8080].
 */
private fun List<String>?.mergePorts(lists: List<List<String>?>): List<String>? =
  unionOf(lists)?.distinctBy { port -> port.removePrefix("localhost:") }
