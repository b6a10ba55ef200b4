/*
 * Collects services and top-level named volumes and turns them into a
 * DockerComposeConfigurationV2. Each ServiceBuilder holds one immutable service value, and each
 * with-call replaces it with a copy that has one field changed, so calls chain and a later call on
 * the same field wins. build() reads the services as they are at that moment, so changes made
 * after it do not reach a model already built.
 */
package com.intellij.docker.agent.compose.beans.v2

import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.ServiceVolume

/** Builds a compose file model of the later format, service by service. */
class DockerComposeConfigurationV2Builder {
  /**
   * Insertion order is kept, so build() lists services in the order they were first added.
   */
  private val services = LinkedHashMap<String, ServiceBuilder>()
  private val volumes = LinkedHashMap<String, DockerComposeVolumeV2>()

  /**
   * Adding a name that is already there returns the same builder, so its earlier settings stay and
   * new calls add to them.
   */
  fun addService(name: String): ServiceBuilder = services.getOrPut(name) { ServiceBuilder() }

  fun addVolume(name: String, volume: DockerComposeVolumeV2) = apply { volumes[name] = volume }

  /**
   * An empty volume map becomes null, so the serializer, which leaves out null values, writes no
   * top-level volumes key.
   */
  fun build() = DockerComposeConfigurationV2(services = services.mapValues { it.value.service }, volumes = volumes.ifEmpty { null })

  class ServiceBuilder {
    // Only build() in this module reads it, and only the with-calls replace it.
    internal var service = DockerComposeServiceV2()
      private set

    // Applies the change to the current value, stores the copy it returns, and returns this
    // builder so that calls chain.
    private fun with(change: DockerComposeServiceV2.() -> DockerComposeServiceV2) = apply { service = service.change() }

    fun withImage(image: String) = with { copy(image = image) }
    fun withPullPolicy(policy: DockerComposeServiceV2.PullPolicy) = with { copy(pullPolicy = policy) }
    fun withBuild(context: String, dockerfile: String) = with { copy(build = DockerComposeServiceV2.Build(context, dockerfile)) }
    fun withInit(init: Boolean) = with { copy(init = init) }
    fun withPrivileged(privileged: Boolean) = with { copy(privileged = privileged) }
    fun withEnvironment(environment: Map<String, String?>) = with { copy(environment = environment) }
    fun withPorts(ports: List<DockerComposePort>) = with { copy(ports = ports) }
    fun withUser(user: String) = with { copy(user = user) }
    // Only the environment object's map is kept, so a null map leaves labels unset.
    fun withLabels(labels: DockerComposeEnvironment) = with { copy(labels = labels.variables) }
    // An empty call sets an empty list rather than null, so the key is still written, as an empty
    // list.
    fun withCommand(vararg command: String) = with { copy(command = command.toList()) }
    fun withEntrypoint(vararg entrypoint: String) = with { copy(entrypoint = entrypoint.toList()) }
    fun withSecurityOpt(vararg options: String) = with { copy(securityOpt = options.toList()) }
    fun withCapAdd(vararg capabilities: String) = with { copy(capAdd = capabilities.toList()) }
    fun withBindVolumes(volumes: Array<ServiceVolume>) = with { copy(volumes = volumes.toList()) }
  }
}
