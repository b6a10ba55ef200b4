/*
 * Pairs a container's inspection snapshot with a create-command view of its configuration, so code
 * that reads or edits a CreateContainerCmd can work on an existing container. Every
 * CreateContainerCmd member shown is forwarded to cmdConfig without change, and state and
 * inspection are kept for direct access. As a data class, its equality and hashCode compare
 * cmdConfig, state and inspection together, and copy reuses the same cmdConfig object.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.command.CreateContainerResponse
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.model.AuthConfig
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.HealthCheck
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Volume

/**
 * Data class holding information about an existing container, also implementing [CreateContainerCmd] by delegating
 * to the container's configuration.
 */
data class DockerAgentContainerInfo(
  private val cmdConfig: CreateContainerCmd,
  val state: InspectContainerResponse.ContainerState,
  val inspection: InspectContainerResponse
) : CreateContainerCmd {
  /**
   * Computed once at construction; a null running flag counts as not running, and later changes to
   * state do not update it.
   */
  val isRunning = state.running == true

  override fun getAuthConfig(): AuthConfig? {
    // Getters return cmdConfig's values as they are, nulls included; nothing is defaulted or
    // copied here.
    return cmdConfig.authConfig
  }

  override fun withAuthConfig(authConfig: AuthConfig?): CreateContainerCmd {
    // Setters return what cmdConfig returns, not this wrapper, so a chain such as
    // withImage(x).withCmd(y) continues on the delegate. Because reads and writes go to the same
    // cmdConfig object, any state change it makes is seen by the getters here.
    return cmdConfig.withAuthConfig(authConfig)
  }

  override fun getAliases(): List<String>? {
    return cmdConfig.aliases
  }

  override fun withAliases(aliases: MutableList<String>?): CreateContainerCmd {
    return cmdConfig.withAliases(aliases)
  }

  override fun withAliases(vararg aliases: String?): CreateContainerCmd {
    // The vararg array is spread back into varargs, so null entries reach cmdConfig unchanged.
    return cmdConfig.withAliases(*aliases)
  }

  override fun getCmd(): Array<String>? {
    // The array from cmdConfig is returned directly, with no defensive copy made here.
    return cmdConfig.cmd
  }

  override fun withCmd(vararg cmd: String?): CreateContainerCmd {
    return cmdConfig.withCmd(*cmd)
  }

  override fun withCmd(cmd: MutableList<String>?): CreateContainerCmd {
    return cmdConfig.withCmd(cmd)
  }

  override fun getHealthcheck(): HealthCheck? {
    return cmdConfig.healthcheck
  }

  override fun withHealthcheck(healthcheck: HealthCheck?): CreateContainerCmd {
    return cmdConfig.withHealthcheck(healthcheck)
  }

  override fun getArgsEscaped(): Boolean? {
    return cmdConfig.argsEscaped
  }

  override fun withArgsEscaped(argsEscaped: Boolean?): CreateContainerCmd {
    return cmdConfig.withArgsEscaped(argsEscaped)
  }

  override fun getDomainName(): String? {
    return cmdConfig.domainName
  }

  override fun withDomainName(domainName: String?): CreateContainerCmd {
    return cmdConfig.withDomainName(domainName)
  }

  override fun getEntrypoint(): Array<String>? {
    return cmdConfig.entrypoint
  }

  override fun withEntrypoint(vararg entrypoint: String?): CreateContainerCmd {
    return cmdConfig.withEntrypoint(*entrypoint)
  }

  override fun withEntrypoint(entrypoint: MutableList<String>?): CreateContainerCmd {
    return cmdConfig.withEntrypoint(entrypoint)
  }

  override fun getEnv(): Array<String>? {
    // Environment entries are returned in whatever form cmdConfig holds them; no parsing into
    // names and values happens here.
    return cmdConfig.env
  }

  override fun withEnv(vararg env: String?): CreateContainerCmd {
    return cmdConfig.withEnv(*env)
  }

  override fun withEnv(env: MutableList<String>?): CreateContainerCmd {
    return cmdConfig.withEnv(env)
  }

  override fun getExposedPorts(): Array<ExposedPort>? {
    // Exposed ports come from the configuration view, not from runtime port bindings in
    // inspection.
    return cmdConfig.exposedPorts
  }

  override fun withExposedPorts(exposedPorts: MutableList<ExposedPort>?): CreateContainerCmd {
    return cmdConfig.withExposedPorts(exposedPorts)
  }

  override fun withExposedPorts(vararg exposedPorts: ExposedPort?): CreateContainerCmd {
    return cmdConfig.withExposedPorts(*exposedPorts)
  }

  override fun getStopSignal(): String? {
    return cmdConfig.stopSignal
  }

  override fun withStopSignal(stopSignal: String?): CreateContainerCmd {
    return cmdConfig.withStopSignal(stopSignal)
  }

  override fun getStopTimeout(): Int? {
    return cmdConfig.stopTimeout
  }

  override fun withStopTimeout(stopTimeout: Int?): CreateContainerCmd {
    return cmdConfig.withStopTimeout(stopTimeout)
  }

  override fun getHostName(): String? {
    return cmdConfig.hostName
  }

  override fun withHostName(hostName: String?): CreateContainerCmd {
    return cmdConfig.withHostName(hostName)
  }

  override fun getImage(): String? {
    return cmdConfig.image
  }

  override fun withImage(image: String?): CreateContainerCmd {
    return cmdConfig.withImage(image)
  }

  override fun getIpv4Address(): String? {
    return cmdConfig.ipv4Address
  }

  override fun withIpv4Address(ipv4Address: String?): CreateContainerCmd {
    return cmdConfig.withIpv4Address(ipv4Address)
  }

  override fun getIpv6Address(): String? {
    return cmdConfig.ipv6Address
  }

  override fun withIpv6Address(ipv6Address: String?): CreateContainerCmd {
    return cmdConfig.withIpv6Address(ipv6Address)
  }

  override fun getLabels(): Map<String, String>? {
    // These are the configuration labels held by cmdConfig; they are not merged with anything from
    // inspection.
    return cmdConfig.labels
  }

  override fun withLabels(labels: MutableMap<String, String>?): CreateContainerCmd {
    return cmdConfig.withLabels(labels)
  }

  override fun getMacAddress(): String? {
    return cmdConfig.macAddress
  }

  override fun withMacAddress(macAddress: String?): CreateContainerCmd {
    return cmdConfig.withMacAddress(macAddress)
  }

  override fun getName(): String? {
    return cmdConfig.name
  }

  override fun withName(name: String?): CreateContainerCmd {
    return cmdConfig.withName(name)
  }

  override fun getPortSpecs(): Array<String>? {
    return cmdConfig.portSpecs
  }

  override fun withPortSpecs(vararg portSpecs: String?): CreateContainerCmd {
    return cmdConfig.withPortSpecs(*portSpecs)
  }

  override fun withPortSpecs(portSpecs: MutableList<String>?): CreateContainerCmd {
    return cmdConfig.withPortSpecs(portSpecs)
  }

  override fun getUser(): String? {
    return cmdConfig.user
  }

  override fun withUser(user: String?): CreateContainerCmd {
    return cmdConfig.withUser(user)
  }

  override fun getVolumes(): Array<Volume>? {
    return cmdConfig.volumes
  }

  override fun withVolumes(vararg volumes: Volume?): CreateContainerCmd {
    return cmdConfig.withVolumes(*volumes)
  }

  override fun withVolumes(volumes: MutableList<Volume>?): CreateContainerCmd {
    return cmdConfig.withVolumes(volumes)
  }

  override fun getWorkingDir(): String? {
    return cmdConfig.workingDir
  }

  override fun withWorkingDir(workingDir: String?): CreateContainerCmd {
    return cmdConfig.withWorkingDir(workingDir)
  }

  override fun isAttachStderr(): Boolean? {
    return cmdConfig.isAttachStderr
  }

  override fun withAttachStderr(attachStderr: Boolean?): CreateContainerCmd {
    return cmdConfig.withAttachStderr(attachStderr)
  }

  override fun isAttachStdin(): Boolean? {
    // Attach and stdin flags keep null as null, unlike isRunning, which turns a null into false.
    return cmdConfig.isAttachStdin
  }

  override fun withAttachStdin(attachStdin: Boolean?): CreateContainerCmd {
    return cmdConfig.withAttachStdin(attachStdin)
  }

  override fun isAttachStdout(): Boolean? {
    return cmdConfig.isAttachStdout
  }

  override fun withAttachStdout(attachStdout: Boolean?): CreateContainerCmd {
    return cmdConfig.withAttachStdout(attachStdout)
  }

  override fun isNetworkDisabled(): Boolean? {
    return cmdConfig.isNetworkDisabled
  }

  override fun withNetworkDisabled(networkDisabled: Boolean?): CreateContainerCmd {
    return cmdConfig.withNetworkDisabled(networkDisabled)
  }

  override fun isStdInOnce(): Boolean? {
    return cmdConfig.isStdInOnce
  }

  override fun withStdInOnce(stdInOnce: Boolean?): CreateContainerCmd {
    return cmdConfig.withStdInOnce(stdInOnce)
  }

  override fun isStdinOpen(): Boolean? {
    return cmdConfig.isStdinOpen
  }

  override fun withStdinOpen(stdinOpen: Boolean?): CreateContainerCmd {
    return cmdConfig.withStdinOpen(stdinOpen)
  }

  override fun isTty(): Boolean? {
    // A null tty flag is passed through as well, so callers must treat null separately from false.
    return cmdConfig.isTty
  }

  override fun withTty(tty: Boolean?): CreateContainerCmd {
    return cmdConfig.withTty(tty)
  }

  override fun getOnBuild(): List<String>? {
    return cmdConfig.onBuild
  }

  override fun withOnBuild(onBuild: MutableList<String>?): CreateContainerCmd {
    return cmdConfig.withOnBuild(onBuild)
  }

  override fun getHostConfig(): HostConfig? {
    // The host configuration object is shared with cmdConfig, so edits to it also change what
    // later getters return.
    return cmdConfig.hostConfig
  }

  override fun withHostConfig(hostConfig: HostConfig?): CreateContainerCmd {
    return cmdConfig.withHostConfig(hostConfig)
  }

  override fun withPlatform(platform: String?): CreateContainerCmd {
    // The platform string is forwarded as given; any normalization depends on the type of
    // cmdConfig.
    return cmdConfig.withPlatform(platform)
  }

  override fun exec(): CreateContainerResponse {
    // Creation behaves exactly as cmdConfig's exec, since this wrapper adds no logic of its own.
    return cmdConfig.exec()
  }

  override fun close() {
    // Closing this object closes cmdConfig, which every data-class copy shares.
    cmdConfig.close()
  }
}
