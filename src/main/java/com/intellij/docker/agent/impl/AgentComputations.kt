/*
 * Computations the agent runs against the engine, each wrapped by ApiTask, which turns an
 * exception out of run into a failed DockerResult. Most create a fresh context from the agent and
 * wrap docker-java results in the agent's model classes; the volume ones use the agent's client
 * directly. Engine commands go through execOnIO or the IO dispatcher, and lists that need per-item
 * detail make one inspect call per item.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.exception.DockerClientException
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.LoadResponseItem
import com.github.dockerjava.api.model.Network
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.util.concurrent.CompletableFuture

/** All containers, running or not. */
internal class ObtainContainersComputation(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentContainer>> {
  override suspend fun run(): List<DockerAgentContainer> {
    val context = agent.DockerAgentContextImpl()
    // Stopped containers are included, and no inspection is passed, so the whole list costs one
    // engine call.
    return context.client.listContainersCmd().withShowAll(true).execOnIO().map { DockerAgentContainerImpl(context, it, null) }
  }
}

/** The container with this id (or id prefix or name), with its inspection; the engine's NotFoundException if none. */
internal class FindContainerComputation(private val agent: DockerAgentImpl, private val id: String) : ApiTask.Computation<DockerAgentContainer> {
  override suspend fun run(): DockerAgentContainer {
    val context = agent.DockerAgentContextImpl()
    // Inspecting first resolves a name or id prefix to the full id; for an unknown container this
    // call throws.
    val inspection = context.client.inspectContainerCmd(id).execOnIO()
    // The list filtered by that id gives the summary; it can still come back empty if the
    // container goes away between the two calls.
    val container = context.client.listContainersCmd().withShowAll(true).withIdFilter(listOf(inspection.id)).execOnIO().firstOrNull()
                    ?: throw NotFoundException("No such container: $id")
    return DockerAgentContainerImpl(context, container, context.client.inspectContainer(container))
  }
}

/** The images (intermediate ones too when [all]), with the label if one is given, each with its inspection. */
internal class ObtainImagesComputation(private val agent: DockerAgentImpl, private val all: Boolean, private val label: String?)
  : ApiTask.Computation<List<DockerAgentImage>> {
  override suspend fun run(): List<DockerAgentImage> {
    val context = agent.DockerAgentContextImpl()
    val cmd = context.client.listImagesCmd().withShowAll(all)
    // withLabelFilter sets the filter on cmd itself; with no label every image is listed.
    label?.let { cmd.withLabelFilter(it) }
    // One inspect call per image, so n images take n + 1 engine calls.
    return cmd.execOnIO().map { DockerAgentImageImpl(context, it, context.client.inspectImageCmd(it.id).execOnIO()) }
  }
}

/** The networks, each inspected, since only an inspection names the network's containers. */
internal class ObtainNetworksComputation(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentNetwork>> {
  override suspend fun run(): List<DockerAgentNetwork> {
    val context = agent.DockerAgentContextImpl()
    return context.client.listNetworksCmd().execOnIO().map { DockerAgentNetworkImpl(context, inspectNetwork(context, it.id)) }
  }
}

internal class FindNetworkComputation(private val agent: DockerAgentImpl, private val id: String) : ApiTask.Computation<DockerAgentNetwork> {
  override suspend fun run(): DockerAgentNetwork {
    val context = agent.DockerAgentContextImpl()
    return DockerAgentNetworkImpl(context, inspectNetwork(context, id))
  }
}

/**
 * Shared by both network computations; the plain list does not name a network's containers.
 */
private suspend fun inspectNetwork(context: DockerAgentContext, id: String): Network =
  context.client.inspectNetworkCmd().withNetworkId(id).execOnIO()

internal class ObtainVolumesComputation(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentVolume>> {
  // An engine answer without a volume list gives an empty list.
  override suspend fun run(): List<DockerAgentVolume> =
    agent.dockerClient.listVolumesCmd().execOnIO().volumes.orEmpty().map { DockerAgentVolume(it) }
}

internal class RemoveVolumeComputation(private val agent: DockerAgentImpl, private val name: String) : ApiTask.Computation<Void> {
  override suspend fun run(): Void {
    // The command's value is null, hence the explicit Void? type.
    agent.dockerClient.removeVolumeCmd(name).execOnIO<Void?>()
    // Satisfies Computation<Void> with the null that Void futures carry.
    return voidValue()
  }
}

/** null, the only value of [Void], as the futures of Java's `CompletableFuture<Void>` carry it. */
@Suppress("UNCHECKED_CAST")
private fun <T> voidValue(): T = null as T

/** Loads the images of a `docker save` tar stream. */
internal class LoadImageComputation(private val agent: DockerAgentImpl, private val stream: InputStream) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    // The engine answers 200 and tells a failed load in the body.
    val callback = object : ResultCallback.Adapter<LoadResponseItem>() {
      override fun onNext(item: LoadResponseItem) {
        // An error item goes to onError with the detail message, or with the plain error text when
        // there is no detail, so the load ends with that error.
        if (item.isErrorIndicated) onError(DockerClientException(item.errorDetail?.message ?: item.error))
      }
    }
    // awaitCompletion blocks the thread until the stream ends, so it runs on the IO dispatcher.
    withContext(Dispatchers.IO) { agent.dockerClient.loadImageAsyncCmd(stream).exec(callback).awaitCompletion() }
  }
}

internal class DockerAgentNetworkImpl(private val context: DockerAgentContext, override val network: Network) : DockerAgentNetwork {
  override fun connectContainer(containerId: String, endpointConfig: ContainerNetwork?): CompletableFuture<Unit> =
    context.promiseApiTask(object : ApiTask.Computation<Unit> {
      override suspend fun run() {
        val cmd = context.client.connectToNetworkCmd().withNetworkId(network.id).withContainerId(containerId)
        endpointConfig?.let { cmd.withContainerNetwork(it) }
        cmd.execOnIO()
      }
    })
}
