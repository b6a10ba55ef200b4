package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.findVolumeByName
import com.intellij.docker.agent.util.nullize
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * The folder of the repository that holds the devcontainer.json of [gitData], e.g. `sub` for
 * `sub/.devcontainer/devcontainer.json`; null at the repository's root.
 */
fun computeWorkspaceFolderFromModelPath(gitData: DevcontainerBuildStrategy.GitData): String? =
  gitData.modelPath?.let { DevcontainerPaths.computeSourcesMountPath(Path.of(it)) }?.toString()?.nullize()

/**
 * The volume of the IDE backends that every devcontainer of an engine mounts read-only at
 * [DevcontainerPaths.DIST_DIR].
 */
object DevcontainersSharedVolume {
  private const val VOLUME_NAME = "jb_devcontainers_shared_volume"

  suspend fun getSharedVolume(agent: DockerAgent): DockerAgentVolume? =
    findVolumeByName(agent, VOLUME_NAME)

  // The new volume is inspected by name, so the result carries the same details as one found by
  // getSharedVolume.
  suspend fun getOrCreateSharedVolume(agent: DockerAgent): DockerAgentVolume =
    getSharedVolume(agent) ?: DockerAgentVolume(agent.dockerClient.createVolumeCmd().withName(VOLUME_NAME).exec().let {
      agent.dockerClient.inspectVolumeCmd(it.name).exec()
    })
}

/**
 * The host side of a devcontainer as seen from inside it: the host config that the build wrote at
 * the path [Devcontainer.CONFIG_PATH_ENV] names.
 */
class DevcontainerHostService(private val configPath: Path) {
  /**
   * The file is read again on every call, so changes written to it later are seen.
   */
  fun readConfig(): Devcontainer.Config = Devcontainer.Config.decodeFromString(configPath.toFile().readText())

  companion object {
    /** Null outside a devcontainer, where the variable is not set. */
    fun tryCreateInstance(): DevcontainerHostService? =
      System.getenv(Devcontainer.CONFIG_PATH_ENV)?.let { DevcontainerHostService(Path.of(it)) }
  }
}

/** The host's environment, for the `${localEnv:…}` variables of the model. */
internal class DevcontainerFetchHostEnvs(
  private val devcontainer: Devcontainer,
) : suspend (CoroutineScope) -> Map<String, String> {
  override suspend fun invoke(scope: CoroutineScope): Map<String, String> = devcontainer.agent.cliFacade.fetchHostEnvs()
}

/** Emits the binding of the backend port once the engine has given it a host port. */
internal class DevcontainerEmitBackendPortBinding(
  private val devcontainer: Devcontainer,
  private val backendPort: Int,
) : suspend (FlowCollector<DockerPortBindingImpl>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<DockerPortBindingImpl>) {
    // Polls every 500 ms with no timeout. The loop ends only on emit, on cancellation, or when
    // findContainer fails and getOrThrow throws.
    while (true) {
      val container = devcontainer.agent.findContainer(devcontainer.containerId).getOrThrow()
      val bindings = container.info?.inspection?.networkSettings?.ports?.bindings
      // Only the first host binding published for the port is used.
      val binding = bindings?.entries?.firstOrNull { it.key.port == backendPort }?.value?.firstOrNull()
      if (binding != null) {
        collector.emit(DockerPortBindingImpl().also {
          it.containerPort = backendPort
          it.hostIp = binding.hostIp
          // A host port that is not a plain number becomes null, but the binding is still emitted.
          it.hostPort = binding.hostPortSpec?.toIntOrNull()
        })
        return
      }
      delay(500)
    }
  }
}
