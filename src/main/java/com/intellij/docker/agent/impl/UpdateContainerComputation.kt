/*
 * Replaces a Docker container with a newly created one built from its inspected config plus caller
 * changes. It emits a synthetic Updating event, records which networks hold the container and
 * whether it is running, inspects it, then force-removes it. A create command is filled from the
 * inspect result, passed to modifyConfig and port-normalized. The new container is then joined to
 * the recorded networks, announced with an Updated event that carries the old id, and started only
 * if the old one was running.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentContainerState
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.toContainerCmdConfig
import kotlinx.coroutines.future.await

internal class UpdateContainerComputation(
  private val containerImpl: DockerAgentContainerImpl,
  private val modifyConfig: (CreateContainerCmd) -> Unit) : ApiTask.Computation<Unit> {

  override suspend fun run(): Unit {
    (containerImpl.agent as? DockerAgentImpl)?.let { client ->
      client.processSyntheticEvent(DockerEvent.Container.Updating(containerImpl.containerId))
    }

    // Network membership is read before removal, because the removed container would no longer be
    // listed in any network's containers.
    val networks = containerImpl.agent.obtainNetworks().getOrThrow().associateBy { it.network.id }
    val connectedNetworks = networks.values.map { it.network }.filter { it.containers?.containsKey(containerImpl.containerId) ?: false }

    //inspect existing container
    val inspect = containerImpl.client.inspectContainerCmd(containerImpl.containerId).execOnIO()
    val oldContainerId = containerImpl.containerId
    // Falls back to the cached container object when the lookup finds nothing, so a state can
    // still be derived.
    val oldContainer = containerImpl.agent.findContainer(oldContainerId).getOrThrow()?.container ?: containerImpl.container
    val oldContainerState = DockerAgentContainerState.forContainer(oldContainer)

    //remove existing container
    containerImpl.client.removeContainerCmd(oldContainerId).withForce(true).execOnIO()

    //recreate it from inspect response
    val config = inspect.toContainerCmdConfig()
    val cmd = containerImpl.client.createContainerCmd(containerImpl.imageId)
    inspect.name?.let {
      cmd.withName(it)
    }

    //user config
    CreateContainerCmdValueTransfers.CreateContainerCmdTransfer().transferFromTo(config, cmd)
    // Runs after the inspected config is copied, so the caller's settings override the old values.
    modifyConfig(cmd)
    // Port adjustment comes after modifyConfig so ports the caller added or bound are included.
    cmd.withAllBoundPortsExposed()
    cmd.withoutUnboundExposedPorts()

    //create container
    val createResponse = cmd.execOnIO()
    val createID = createResponse.id

    //reconnect to networks
    for (n in connectedNetworks) {
      // Networks absent from the map are skipped, and each connect is awaited before the next.
      networks[n.id]?.connectContainer(createID, null)?.await()
    }

    // Looked up before starting so the Updated event carries the new container; if it is not
    // found, an error is thrown.
    val newContainer = containerImpl.agent.findContainer(createID).getOrThrow()
    if (newContainer == null) {
      error("Can't find container with id: $createID")
    }

    (containerImpl.agent as? DockerAgentImpl)?.let { client ->
      client.processSyntheticEvent(
        DockerEvent.Container.Updated(newContainer, oldContainerId = oldContainerId)
      )
    }

    // Uses the state captured before removal, since the new container starts out stopped.
    if (oldContainerState == DockerAgentContainerState.RUNNING) {
      //start container if it was running before
      containerImpl.client.startContainerCmd(createID).execOnIO()
    }

    return Unit
  }
}
