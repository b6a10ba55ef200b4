package com.intellij.docker.agent

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import java.util.concurrent.CompletableFuture

/**
 * A network on the engine, over the listing snapshot in [network].
 */
interface DockerAgentNetwork {
  val network: Network

  /** Connects the container to this network, with the given endpoint settings if any. */
  fun connectContainer(containerId: String, endpointConfig: ContainerNetwork?): CompletableFuture<Unit>
}
