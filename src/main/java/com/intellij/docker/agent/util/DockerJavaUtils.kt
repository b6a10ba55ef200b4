/*
 * Converts between the agent's Docker settings types (ports, mounts, volume bindings, environment
 * variables) and docker-java models in both directions, and runs docker-java commands on the IO
 * dispatcher. Writer extensions fill a CreateContainerCmd and create its HostConfig on demand so
 * binds and ports have a config to land on. Reader properties turn a command back into settings
 * arrays and return null when nothing is set. toContainerCmdConfig rebuilds a create command from
 * an inspected container by sending its config through JSON with a shared, lenient mapper.
 */
package com.intellij.docker.agent.util

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.command.SyncDockerCmd
import com.github.dockerjava.api.model.AccessMode
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.BindOptions
import com.github.dockerjava.api.model.BindPropagation
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.InternetProtocol
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.MountType
import com.github.dockerjava.api.model.PortBinding
import com.github.dockerjava.api.model.Ports
import com.github.dockerjava.api.model.Volume
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import com.intellij.docker.agent.impl.CreateContainerCmdValueTransfers
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

/**
 * The command is executed on Dispatchers.IO and closed by use after exec, even when exec throws.
 */
suspend fun <RES_T : Any?> SyncDockerCmd<RES_T>.execOnIO(): RES_T {
  return withContext(Dispatchers.IO) {
    use { exec() }
  }
}

// region Network

fun DockerPortBinding.toClientBinding(): PortBinding {
  // A null host port stays null rather than becoming a string, and the protocol text is parsed by
  // InternetProtocol.parse.
  return PortBinding(Ports.Binding(this.hostIp, this.hostPort?.toString()),
                     ExposedPort(this.containerPort, InternetProtocol.parse(this.protocol)))
}

fun DockerMount.toClientMount(): Mount {
  val mount = Mount()
    .withSource(this.source)
    .withReadOnly(this.readonly)
    .withTarget(this.target)
    .withType(MountType.entries.find { it.name.equals(this.type, true) })
  this.bindPropagation?.let {
    mount.withBindOptions(BindOptions().withPropagation(
      BindPropagation.entries.find { prop -> prop.name.replace("_", "").equals(it, true) }))
  }
  return mount
}

/**
 * The mapper is shared and built lazily; it drops unknown properties and omits nulls, so fields
 * that CreateContainerCmdConfig lacks are silently lost in the round trip.
 */
private val cmdConfigMapper by lazy {
  ObjectMapper()
    .registerKotlinModule()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
}
// endregion

// region Configuration

fun CreateContainerCmd.notNullizeHostConfig(): HostConfig {
  // The returned HostConfig is the same instance the command holds, so callers can mutate it in
  // place.
  val config = hostConfig ?: HostConfig()
  this.withHostConfig(config)
  return config
}

fun Array<out DockerVolumeBinding>.mapToClientBinds(): Array<Bind> {
  // Only bindings with a host path become Binds; the rest are anonymous volumes added by
  // withVolumes. AccessMode.fromBoolean(true) means read-write, hence the negation.
  return this.mapNotNull { item ->
    item.hostPath?.let { hostPath ->
      Bind(hostPath, Volume(item.containerPath), AccessMode.fromBoolean(!item.isReadOnly))
    }
  }.toTypedArray()
}

fun CreateContainerCmd.withVolumeBindings(vararg volumes: DockerVolumeBinding): CreateContainerCmd {
  // Together the two helpers place each binding exactly once: either as an anonymous volume or as
  // a bind.
  this.withVolumes(*volumes)
  this.notNullizeHostConfig().withBinds(*volumes.mapToClientBinds())
  return this
}

fun CreateContainerCmd.withVolumes(vararg volumes: DockerVolumeBinding): CreateContainerCmd {
  // This resolves to docker-java's List overload, not this vararg extension, because the argument
  // is a List.
  this.withVolumes(volumes.mapNotNull { item ->
    if (item.hostPath == null) Volume(item.containerPath) else null
  })
  return this
}

fun CreateContainerCmd.withEnv(vararg envs: DockerEnvVar): CreateContainerCmd {
  this.withEnv(envs.map { env -> "${env.name}=${env.value}" })
  return this
}

val CreateContainerCmd.envVars: Array<DockerEnvVar>?
  get() {
    // Each "NAME=value" entry is parsed back by DockerEnvVarImpl.from; the result is null when the
    // command has no env.
    return this.env?.map { DockerEnvVarImpl.from(it) }?.toTypedArray()
  }

val CreateContainerCmd.volumeBindings: Array<DockerVolumeBinding>?
  get() {
    val binds = this.hostConfig?.binds ?: emptyArray<Bind>()
    val volumes = this.volumes ?: emptyArray<Volume>()
    // Null rather than an empty array signals that no volumes or binds were configured.
    if (binds.isEmpty() && volumes.isEmpty()) return null
    // Keys are normalized paths, so "/data/" and "/data" merge; insertion order keeps volumes
    // first, then any new bind paths.
    val resultsByPath = LinkedHashMap<String?, DockerVolumeBindingImpl>()
    // Fill the resultsByPath from the volumes list
    volumes.forEach { nextVolume ->
      val nextContainerPath = removeTrailingSlashes(nextVolume.path)
      resultsByPath[nextContainerPath] = DockerVolumeBindingImpl(nextContainerPath)
    }
    // Overwrite the resultsByPath key-values with binds info
    binds.forEach { nextBind ->
      val nextContainerPath = removeTrailingSlashes(nextBind.volume.path)
      val nextResult = resultsByPath.computeIfAbsent(nextContainerPath) { containerPath: String? -> DockerVolumeBindingImpl(containerPath) }
      // A bind with no host path falls back to its container path. Example: volume "/data/" plus
      // bind "/host:/data:ro" gives one entry with container path "/data", host path "/host" and
      // read-only set to true.
      nextResult.hostPath = nextBind.path ?: nextResult.containerPath
      nextResult.isReadOnly = !nextBind.accessMode.toBoolean()
    }
    return resultsByPath.values.toTypedArray()
  }

private fun removeTrailingSlashes(path: String?): String? {
  if (path == null) return null
  // Both slash kinds are trimmed: "/a//" gives "/a", and "///" gives an empty string.
  var curEndIdx = path.length
  while (curEndIdx > 0) {
    val trailingChar = path[curEndIdx - 1]
    if (trailingChar != '/' && trailingChar != '\\') break
    --curEndIdx
  }
  // The original instance is returned when nothing was trimmed.
  return if (curEndIdx == path.length) path else path.substring(0, curEndIdx)
}

val CreateContainerCmd.dockerPortBindings: Array<DockerPortBinding>?
  get() {
    val bindings = this.hostConfig?.portBindings?.bindings ?: return null
    return bindings.flatMap { entry ->
      val exposedPort = entry.key
      // Each host binding under an exposed port becomes its own entry, so one container port
      // published twice yields two entries.
      entry.value?.map { binding ->
        DockerPortBindingImpl().also {
          it.hostIp = binding.hostIp
          it.hostPort = binding.hostPortSpec?.nullize()?.toInt()
          it.protocol = exposedPort.protocol.toString()
          it.containerPort = exposedPort.port
        }
      } ?: emptyList()
    }.toTypedArray()
  }

fun InspectContainerResponse.toContainerCmdConfig(): CreateContainerCmd {
  // The container config is serialized and then read back as CreateContainerCmdConfig through the
  // same mapper.
  val json = config.toJson(cmdConfigMapper)
  val intHostConfig = HostConfig()
  CreateContainerCmdValueTransfers.HostConfigValueTransfer().transferFromTo(hostConfig, intHostConfig)
  // Published ports from the network settings replace any port bindings copied from the inspected
  // host config.
  networkSettings?.ports?.let { intHostConfig.withPortBindings(it) }
  return json
    .mapJsonTo(jacksonTypeRef<CreateContainerCmdConfig>(), cmdConfigMapper)
    .withHostConfig(intHostConfig)
}
// endregion
