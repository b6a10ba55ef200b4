/*
 * Copies container-creation settings from a source object onto a docker-java CreateContainerCmd or
 * HostConfig, field by field. Each of the three transfer classes fills its CompositeTransfer in
 * its init block with named steps, most of which pair a getter on the source with a setter on the
 * target. Single values go through mapIfNotNull, while arrays, lists and maps go through combining
 * transfers that also receive the target's getter. CreateContainerCmdTransfer passes the nested
 * HostConfig on to HostConfigValueTransfer, and FromLegacyConfigTransfer writes legacy settings
 * partly onto the command and partly onto its host config. The DockerAgentPathMapper given to each
 * class reaches VolumeMapper and MountMapper, which rewrite bind and mount paths.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Link
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.PortBinding
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.ValueTransfer
import com.intellij.docker.agent.ValueTransfer.CombiningListTransfer
import com.intellij.docker.agent.ValueTransfer.CombiningMapTransfer
import com.intellij.docker.agent.ValueTransfer.CompositeTransfer
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.util.mapToClientBinds
import com.intellij.docker.agent.util.notNullizeHostConfig
import com.intellij.docker.agent.util.nullize

/**
 * Groups the transfer classes; the object holds no state of its own.
 */
internal object CreateContainerCmdValueTransfers {
  /**
   * Copies one CreateContainerCmd onto another. The default path mapper returns each path
   * unchanged, so bind and mount paths are rewritten only when a caller supplies a mapper.
   */
  class CreateContainerCmdTransfer(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }) : CompositeTransfer<CreateContainerCmd, CreateContainerCmd>() {
    init {
      // Each scalar step is registered under the Docker API field name it copies.
      mapIfNotNull("Name", { it.name }, { cmd, value -> cmd.withName(value) })
      mapIfNotNull("Healthcheck", { it.healthcheck }, { cmd, value -> cmd.withHealthcheck(value) })
      mapIfNotNull("Hostname", { it.hostName }, { cmd, value -> cmd.withHostName(value) })
      mapIfNotNull("Domainname", { it.domainName }, { cmd, value -> cmd.withDomainName(value) })
      mapIfNotNull("User", { it.user }, { cmd, value -> cmd.withUser(value) })
      mapIfNotNull("AttachStdin", { it.isAttachStdin }, { cmd, value -> cmd.withAttachStdin(value) })
      mapIfNotNull("AttachStdout", { it.isAttachStdout }, { cmd, value -> cmd.withAttachStdout(value) })
      mapIfNotNull("AttachStderr", { it.isAttachStderr }, { cmd, value -> cmd.withAttachStderr(value) })
      mapIfNotNull("Tty", { it.isTty }, { cmd, value -> cmd.withTty(value) })
      mapIfNotNull("OpenStdin", { it.isStdinOpen }, { cmd, value -> cmd.withStdinOpen(value) })
      mapIfNotNull("StdinOnce", { it.isStdInOnce }, { cmd, value -> cmd.withStdInOnce(value) })
      mapIfNotNull("Platform", { it.platform }, { cmd, value -> cmd.withPlatform(value) })
      // The image name goes through nullize before it is handed to mapIfNotNull.
      mapIfNotNull("Image", { it.image.nullize() }, { cmd, value -> cmd.withImage(value) })
      mapIfNotNull("WorkingDir", { it.workingDir }, { cmd, value -> cmd.withWorkingDir(value) })
      mapIfNotNull("MacAddress", { it.macAddress }, { cmd, value -> cmd.withMacAddress(value) })
      mapIfNotNull("NetworkDisabled", { it.isNetworkDisabled }, { cmd, value -> cmd.withNetworkDisabled(value) })
      mapIfNotNull("StopSignal", { it.stopSignal }, { cmd, value -> cmd.withStopSignal(value) })
      mapIfNotNull("StopTimeout", { it.stopTimeout }, { cmd, value -> cmd.withStopTimeout(value) })
      mapIfNotNull("Ipv4Address", { it.ipv4Address }, { cmd, value -> cmd.withIpv4Address(value) })
      mapIfNotNull("Ipv6Address", { it.ipv6Address }, { cmd, value -> cmd.withIpv6Address(value) })
      mapIfNotNull("ArgsEscaped", { it.argsEscaped }, { cmd, value -> cmd.withArgsEscaped(value) })
      // The getter is passed for both source and target because both are CreateContainerCmd, so
      // the combining step can also read the target's current array.
      mergeArrays("Volumes", { it.volumes }, { cmd, value -> cmd.withVolumes(*value) })
      mergeArrays("PortSpecs", { it.portSpecs }, { cmd, value -> cmd.withPortSpecs(*value) })
      mergeArrays("Env", { it.env }, { cmd, value -> cmd.withEnv(*value) })
      mergeArrays("Cmd", { it.cmd }, { cmd, value -> cmd.withCmd(*value) })
      mergeArrays("Entrypoint", { it.entrypoint }, { cmd, value -> cmd.withEntrypoint(*value) })
      mergeArrays("ExposedPorts", { it.exposedPorts }, { cmd, value -> cmd.withExposedPorts(*value) })
      // Labels are combined by hand rather than assigned. A null source map leaves the target
      // untouched. Otherwise the source map is added onto the target's map, and where a key
      // appears in both, the source value wins.
      addValueTransfer("Labels", object : ValueTransfer<CreateContainerCmd, CreateContainerCmd> {
        override fun transferFromTo(source: CreateContainerCmd, target: CreateContainerCmd) {
          val labels = source.labels ?: return
          // Example: target {a=1, b=2} plus source {b=3} gives {a=1, b=3}; a null target map
          // counts as empty.
          target.withLabels(target.labels.orEmpty() + labels)
        }
      })
      // The host config is not replaced as a whole; applyHostConfig copies the source's fields
      // into the target's existing one.
      mapIfNotNull("HostConfig", { it.hostConfig }, { cmd, hostConfig -> applyHostConfig(pathMapper, cmd, hostConfig) })
      mergeLists("OnBuild", { it.onBuild }, { cmd, value -> cmd.withOnBuild(value) })
      mergeLists("Aliases", { it.aliases }, { cmd, value -> cmd.withAliases(value) })
    }

    // Registers a list field; the same getter reads both source and target, and
    // CombiningListTransfer receives it twice.
    private fun <T> mergeLists(name: String, getter: (CreateContainerCmd) -> List<T>?, setter: (CreateContainerCmd, List<T>) -> Unit) {
      addValueTransfer(name, CombiningListTransfer(getter, getter, setter))
    }

    // Inline and reified so each call site's element type is fixed at compile time. It forwards to
    // the inherited four-argument mergeArrays, with one getter standing for both sides.
    private inline fun <reified T> mergeArrays(name: String, noinline getter: (CreateContainerCmd) -> Array<T>?, noinline setter: (CreateContainerCmd, Array<T>) -> Unit) {
      mergeArrays(name, getter, getter, setter)
    }

    // Copies a source HostConfig into the command's own. When the command has none, a fresh empty
    // HostConfig receives the transferred fields.
    private fun applyHostConfig(pathMapper: DockerAgentPathMapper, cmd: CreateContainerCmd, hostConfig: HostConfig): CreateContainerCmd {
      val targetHostConfig = cmd.hostConfig ?: HostConfig()
      // A new HostConfigValueTransfer is built on each call with the same path mapper, so binds
      // and mounts in the nested config go through the same path rewriting.
      HostConfigValueTransfer(pathMapper).transferFromTo(hostConfig, targetHostConfig)
      // Setting the config back matters when it was freshly created above; without this, the
      // command would keep its null host config.
      return cmd.withHostConfig(targetHostConfig)
    }
  }

  /**
   * Builds a CreateContainerCmd from a DockerAgentContainerConfigImpl. Step names carry a legacy::
   * prefix. Settings that belong to the host config are routed through mapFromHostConfig, so they
   * land on the command's host config rather than on the command itself.
   */
  class FromLegacyConfigTransfer(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }) : CompositeTransfer<DockerAgentContainerConfigImpl, CreateContainerCmd>() {
    init {
      mapFromHostConfig("legacy::createCmdVolumeBindings", { it.createCmdVolumeBindings() }) { hostConfig, value -> applyVolumeBindings(pathMapper, hostConfig, value) }
      mapIfNotNull("legacy::getUser", { it.user }, { cmd, cmdUser -> cmd.withUser(cmdUser) })
      // Command, entrypoint and env arrays are spread into varargs, so each one is set on the
      // command as a whole rather than combined.
      mapIfNotNull("legacy::getCommand", { it.command }, { cmd, cmdCommand -> cmd.withCmd(*cmdCommand) })
      mapIfNotNull("legacy::getEntrypoint", { it.entrypoint }, { cmd, cmdEntrypoint -> cmd.withEntrypoint(*cmdEntrypoint) })
      mapIfNotNull("legacy::createCmdEnvVars", { it.createCmdEnvVars() }, { cmd, cmdEnvVars -> cmd.withEnv(*cmdEnvVars) })
      mapFromHostConfig("legacy::getExtraHosts", { it.extraHosts }, { hostConfig, value -> hostConfig.withExtraHosts(*value) })
      mapFromHostConfig("legacy::createCmdLinks", { it.createCmdLinks() }) { hostConfig, value -> applyLinks(hostConfig, value) }
      mapIfNotNull("legacy::getNetworkDisabled", { it.networkDisabled }, { cmd, value -> cmd.withNetworkDisabled(value) })
      mapFromHostConfig("legacy::getNetworkMode", { it.networkMode }, { hostConfig, value -> hostConfig.withNetworkMode(value) })
      // applyPortBindings reaches the host config on its own, so this step uses mapIfNotNull
      // directly instead of mapFromHostConfig.
      mapIfNotNull("legacy::createCmdPortBindingsArray", { it.createCmdPortBindingsArray() }) { cmd, value -> applyPortBindings(cmd, value) }
      mapIfNotNull("legacy::createCmdExposedPorts", { it.createCmdExposedPorts() }, { cmd, value -> cmd.withExposedPorts(*value) })
      mapFromHostConfig("legacy::getPublishAllPorts", { it.publishAllPorts }, { hostConfig, value -> hostConfig.withPublishAllPorts(value) })
      mapIfNotNull("legacy::createCmdVolumes", { it.createCmdVolumes() }, { cmd, value -> cmd.withVolumes(*value) })
      mapFromHostConfig("legacy::createCmdVolumesFrom", { it.createCmdVolumesFrom() }, { hostConfig, value -> hostConfig.withVolumesFrom(*value) })
      mapIfNotNull("legacy::getWorkingDir", { it.workingDir }, { cmd, value -> cmd.withWorkingDir(value) })
      mapIfNotNull("legacy::getContainerName", { it.containerName }, { cmd, value -> cmd.withName(value) })
      mapIfNotNull("legacy::getStdinOnce", { it.stdinOnce }, { cmd, value -> cmd.withStdInOnce(value) })
      // Uses the same label rule as for CreateContainerCmd: null source labels change nothing, and
      // source entries override target entries that have the same key.
      addValueTransfer("legacy::getLabels", object : ValueTransfer<DockerAgentContainerConfigImpl, CreateContainerCmd> {
        override fun transferFromTo(source: DockerAgentContainerConfigImpl, target: CreateContainerCmd) {
          val labels = source.labels ?: return
          target.withLabels(target.labels.orEmpty() + labels)
        }
      })
    }

    // Turns a HostConfig setter into a command setter. The value is written into whatever
    // notNullizeHostConfig returns for the command.
    private fun <V> mapFromHostConfig(name: String, getter: (DockerAgentContainerConfigImpl) -> V, setter: (HostConfig, V) -> Unit) {
      mapIfNotNull(name, getter) { cmd, value -> applyToHostConfig(setter, cmd, value) }
    }

    // The setter returns Unit, so only changes it makes in place on the HostConfig take effect.
    private fun <V> CompositeTransfer<DockerAgentContainerConfigImpl, CreateContainerCmd>.applyToHostConfig(setter: (HostConfig, V) -> Unit, cmd: CreateContainerCmd, value: V) {
      val hostConfig = cmd.notNullizeHostConfig()
      setter(hostConfig, value)
    }

    // Converts legacy DockerVolumeBinding values into docker-java binds with mapToClientBinds. It
    // then rewrites their paths through VolumeMapper and the path mapper, and sets the result as
    // the host config's binds.
    private fun applyVolumeBindings(pathMapper: DockerAgentPathMapper, hostConfig: HostConfig, value: Array<DockerVolumeBinding>) {
      val expandedBinds = VolumeMapper(pathMapper).expandPath(value.mapToClientBinds())
      hostConfig.withBinds(*expandedBinds)
    }

    private fun applyLinks(hostConfig: HostConfig, links: Array<Link>) {
      hostConfig.withLinks(*links)
    }

    // Writes all legacy port bindings onto the command's host config in one call.
    private fun applyPortBindings(cmd: CreateContainerCmd, value: Array<PortBinding>): HostConfig {
      return cmd.notNullizeHostConfig().withPortBindings(*value)
    }
  }

  /**
   * Copies one HostConfig onto another using the same scheme as the command transfer. Collection
   * fields go through mergeArrays, mergeLists or mergeMaps with one shared getter. Single values
   * go through mapIfNotNull. Binds and mounts are rewritten through the path mapper.
   */
  class HostConfigValueTransfer(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }) : CompositeTransfer<HostConfig, HostConfig>() {

    // When all ports are published, explicit port bindings are not transferred.
    private fun getPortBindingsArray(hostConfig: HostConfig): Array<PortBinding>? {
      // Compared with true because publishAllPorts is a nullable Boolean; null and false both fall
      // through to the explicit bindings.
      if (hostConfig.publishAllPorts == true) return null

      // A missing ports object or binding map leaves nothing to transfer.
      val bindings = hostConfig.portBindings?.bindings ?: return null
      // Flattens the map from exposed port to binding array into one PortBinding per host binding;
      // a port whose array is null contributes none. Example: {8080/tcp -> [b1, b2], 9000/tcp ->
      // null} yields two PortBindings, both for 8080/tcp.
      return bindings.flatMap { (exposedPort, bindings) ->
        bindings?.map { PortBinding(it, exposedPort) } ?: emptyList()
      }.toTypedArray()
    }

    init {
      // Binds and mounts pass through applyBinds and applyMounts, which rewrite their paths with
      // the path mapper before storing them.
      mergeArrays("Binds", { it.binds }) { config, binds -> applyBinds(pathMapper, config, binds) }
      mergeLists("Mounts", { it.mounts }) { config, mounts -> applyMounts(pathMapper, config, mounts) }
      mergeLists("BlkioWeightDevice", { it.blkioWeightDevice }, { config, value -> config.withBlkioWeightDevice(value) })
      mergeArrays("CapAdd", { it.capAdd }, { config, value -> config.withCapAdd(*value) })
      mergeArrays("CapDrop", { it.capDrop }, { config, value -> config.withCapDrop(*value) })
      mergeArrays("Devices", { it.devices }, { cmd, value -> cmd.withDevices(*value) })
      mergeLists("DeviceCgroupRules", { it.deviceCgroupRules }, { cmd, value -> cmd.withDeviceCgroupRules(value) })
      mergeArrays("Dns", { it.dns }, { cmd, value -> cmd.withDns(*value) })
      mergeLists("DnsOptions", { it.dnsOptions }, { cmd, value -> cmd.withDnsOptions(value) })
      mergeArrays("DnsSearch", { it.dnsSearch }, { cmd, value -> cmd.withDnsSearch(*value) })
      mergeArrays("ExtraHosts", { it.extraHosts }, { cmd, value -> cmd.withExtraHosts(*value) })
      mergeLists("GroupAdd", { it.groupAdd }, { cmd, value -> cmd.withGroupAdd(value) })
      mergeArrays("Links", { it.links }, { cmd, value -> cmd.withLinks(*value) })
      mergeArrays("Ulimits", { it.ulimits }, { cmd, value -> cmd.withUlimits(value) })
      mergeArrays("VolumesFrom", { it.volumesFrom }, { cmd, value -> cmd.withVolumesFrom(*value) })
      mergeLists("ConsoleSize", { it.consoleSize }, { cmd, value -> cmd.withConsoleSize(value) })
      mergeArrays("LxcConf", { it.lxcConf }, { cmd, value -> cmd.withLxcConf(value) })
      // Port bindings are read through getPortBindingsArray rather than a plain getter. They
      // arrive flattened, and they come out null when the source config publishes all ports.
      mergeArrays("PortBindings", this::getPortBindingsArray, { cmd, value -> cmd.withPortBindings(*value) })
      mergeLists("SecurityOpt", { it.securityOpts }, { cmd, value -> cmd.withSecurityOpts(value) })
      mergeLists("BlkioDeviceWriteBps", { it.blkioDeviceWriteBps }, { cmd, value -> cmd.withBlkioDeviceWriteBps(value) })
      mergeLists("BlkioDeviceReadIOps", { it.blkioDeviceReadIOps }, { cmd, value -> cmd.withBlkioDeviceReadIOps(value) })
      mergeLists("BlkioDeviceReadBps", { it.blkioDeviceReadBps }, { cmd, value -> cmd.withBlkioDeviceReadBps(value) })
      mergeLists("BlkioDeviceWriteIOps", { it.blkioDeviceWriteIOps }, { cmd, value -> cmd.withBlkioDeviceWriteIOps(value) })
      mergeLists("DeviceRequests", { it.deviceRequests }, { cmd, value -> cmd.withDeviceRequests(value) })
      mergeMaps("StorageOpt", { it.storageOpt }, { cmd, value -> cmd.withStorageOpt(value) })
      mergeMaps("Tmpfs", { it.tmpFs }, { cmd, value -> cmd.withTmpFs(value) })
      mergeMaps("Sysctls", { it.sysctls }, { cmd, value -> cmd.withSysctls(value) })
      // The remaining steps copy single values through mapIfNotNull, with no combining transfer.
      mapIfNotNull("BlkioWeight", { it.blkioWeight }, { cmd, value -> cmd.withBlkioWeight(value) })
      mapIfNotNull("MemorySwappiness", { it.memorySwappiness }, { cmd, value -> cmd.withMemorySwappiness(value) })
      mapIfNotNull("NanoCpus", { it.nanoCPUs }, { cmd, value -> cmd.withNanoCPUs(value) })
      mapIfNotNull("ContainerIDFile", { it.containerIDFile }, { cmd, value -> cmd.withContainerIDFile(value) })
      mapIfNotNull("CpuPeriod", { it.cpuPeriod }, { cmd, value -> cmd.withCpuPeriod(value) })
      mapIfNotNull("CpuRealtimePeriod", { it.cpuRealtimePeriod }, { cmd, value -> cmd.withCpuRealtimePeriod(value) })
      mapIfNotNull("CpuRealtimeRuntime", { it.cpuRealtimeRuntime }, { cmd, value -> cmd.withCpuRealtimeRuntime(value) })
      mapIfNotNull("CpuShares", { it.cpuShares }, { cmd, value -> cmd.withCpuShares(value) })
      mapIfNotNull("CpuQuota", { it.cpuQuota }, { cmd, value -> cmd.withCpuQuota(value) })
      mapIfNotNull("CpusetCpus", { it.cpusetCpus }, { cmd, value -> cmd.withCpusetCpus(value) })
      mapIfNotNull("CpusetMems", { it.cpusetMems }, { cmd, value -> cmd.withCpusetMems(value) })
      mapIfNotNull("DiskQuota", { it.diskQuota }, { cmd, value -> cmd.withDiskQuota(value) })
      mapIfNotNull("IpcMode", { it.ipcMode }, { cmd, value -> cmd.withIpcMode(value) })
      mapIfNotNull("Cgroup", { it.cgroup }, { cmd, value -> cmd.withCgroup(value) })
      mapIfNotNull("LogConfig", { it.logConfig }, { cmd, value -> cmd.withLogConfig(value) })
      mapIfNotNull("Memory", { it.memory }, { hostConfig, value -> hostConfig.withMemory(value) })
      mapIfNotNull("MemorySwap", { it.memorySwap }, { hostConfig, value -> hostConfig.withMemorySwap(value) })
      mapIfNotNull("MemoryReservation", { it.memoryReservation }, { hostConfig, value -> hostConfig.withMemoryReservation(value) })
      mapIfNotNull("KernelMemory", { it.kernelMemory }, { hostConfig, value -> hostConfig.withKernelMemory(value) })
      mapIfNotNull("NetworkMode", { it.networkMode }, { hostConfig, value -> hostConfig.withNetworkMode(value) })
      mapIfNotNull("OomKillDisable", { it.oomKillDisable }, { hostConfig, value -> hostConfig.withOomKillDisable(value) })
      mapIfNotNull("Init", { it.init }, { hostConfig, value -> hostConfig.withInit(value) })
      mapIfNotNull("AutoRemove", { it.autoRemove }, { hostConfig, value -> hostConfig.withAutoRemove(value) })
      mapIfNotNull("OomScoreAdj", { it.oomScoreAdj }, { hostConfig, value -> hostConfig.withOomScoreAdj(value) })
      mapIfNotNull("Privileged", { it.privileged }, { hostConfig, value -> hostConfig.withPrivileged(value) })
      mapIfNotNull("PublishAllPorts", { it.publishAllPorts }, { hostConfig, value -> hostConfig.withPublishAllPorts(value) })
      mapIfNotNull("ReadonlyRootfs", { it.readonlyRootfs }, { hostConfig, value -> hostConfig.withReadonlyRootfs(value) })
      mapIfNotNull("RestartPolicy", { it.restartPolicy }, { hostConfig, value -> hostConfig.withRestartPolicy(value) })
      mapIfNotNull("CpuCount", { it.cpuCount }, { hostConfig, value -> hostConfig.withCpuCount(value) })
      mapIfNotNull("CpuPercent", { it.cpuPercent }, { hostConfig, value -> hostConfig.withCpuPercent(value) })
      mapIfNotNull("IoMaximumIOps", { it.ioMaximumIOps }, { hostConfig, value -> hostConfig.withIoMaximumIOps(value) })
      mapIfNotNull("IoMaximumBandwidth", { it.ioMaximumBandwidth }, { hostConfig, value -> hostConfig.withIoMaximumBandwidth(value) })
      mapIfNotNull("PidMode", { it.pidMode }, { hostConfig, value -> hostConfig.withPidMode(value) })
      mapIfNotNull("Isolation", { it.isolation }, { hostConfig, value -> hostConfig.withIsolation(value) })
      mapIfNotNull("CgroupParent", { it.cgroupParent }, { hostConfig, value -> hostConfig.withCgroupParent(value) })
      mapIfNotNull("CgroupnsMode", { it.cgroupnsMode }, { hostConfig, value -> hostConfig.withCgroupnsMode(value) })
      mapIfNotNull("VolumeDriver", { it.volumeDriver }, { hostConfig, value -> hostConfig.withVolumeDriver(value) })
      mapIfNotNull("ShmSize", { it.shmSize }, { hostConfig, value -> hostConfig.withShmSize(value) })
      mapIfNotNull("PidsLimit", { it.pidsLimit }, { hostConfig, value -> hostConfig.withPidsLimit(value) })
      mapIfNotNull("Runtime", { it.runtime }, { hostConfig, value -> hostConfig.withRuntime(value) })
      mapIfNotNull("UTSMode", { it.utSMode }, { hostConfig, value -> hostConfig.withUtSMode(value) })
      mapIfNotNull("UsernsMode", { it.usernsMode }, { hostConfig, value -> hostConfig.withUsernsMode(value) })
    }

    // Map-valued counterpart of mergeLists; CombiningMapTransfer gets one getter for both the
    // source and the target HostConfig.
    private fun <K, V> mergeMaps(name: String, getter: (HostConfig) -> Map<K, V>?, setter: (HostConfig, Map<K, V>) -> Unit) {
      addValueTransfer(name, CombiningMapTransfer(getter, getter, setter))
    }

    // One getter serves both sides because source and target are both HostConfig.
    private fun <V> mergeLists(name: String, getter: (HostConfig) -> List<V>?, setter: (HostConfig, List<V>) -> Unit) {
      addValueTransfer(name, CombiningListTransfer(getter, getter, setter))
    }

    // Inline and reified so the array element type is fixed at each call site before forwarding to
    // the inherited four-argument mergeArrays.
    private inline fun <reified V> mergeArrays(name: String, noinline getter: (HostConfig) -> Array<V>?, noinline setter: (HostConfig, Array<V>) -> Unit) {
      mergeArrays(name, getter, getter, setter)
    }

    // Builds a VolumeMapper around the given path mapper on each call and stores the expanded
    // binds on the config.
    private fun applyBinds(pathMapper: DockerAgentPathMapper, config: HostConfig, binds: Array<Bind>) {
      val expandedBinds = VolumeMapper(pathMapper).expandPath(binds)
      config.setBinds(*expandedBinds)
    }

    // Works like applyBinds but for Mount entries, using MountMapper; the expanded list is set as
    // the config's mounts.
    private fun applyMounts(pathMapper: DockerAgentPathMapper, config: HostConfig, mounts: List<Mount>) {
      val expandedMounts = MountMapper(pathMapper).expandPath(mounts)
      config.withMounts(expandedMounts)
    }
  }
}
