package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.cli.DockerCli
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The devcontainer an earlier build left with this devcontainer id, if its container is still there. */
suspend fun findPrevDevcontainer(agent: DockerAgent, devcontainerId: String): Devcontainer? =
  agent.obtainContainers().getOrThrow()
    .firstOrNull { it.containerLabels[Devcontainer.IDEA_DEVCONTAINER_ID_LABEL] == devcontainerId }
    // the listed container is not inspected: its environment, which tells a devcontainer, comes with the inspection
    ?.let { agent.findContainer(it.containerId).getOrThrow().asDevcontainer() }

/**
 * The user the container runs as: the model's `containerUser`, else for a compose model the `user`
 * of its service; null leaves the image's user.
 */
suspend fun computeContainerUser(model: DevcontainerJsonModel, agent: DockerAgent, workingDir: Path): String? {
  // An explicit containerUser wins, even over the user of the compose service.
  model.containerUser?.let { return it }
  // Without compose files or a service name, compose is never run and null is returned.
  val composeFiles = model.dockerComposeFiles.nullize() ?: return null
  val service = model.dockerComposeService ?: return null
  // A service missing from the config, or one with no user, gives null.
  return agent.cliFacade.docker().composeConfig(composeFiles, workingDir.toString()).services?.get(service)?.user
}

/** The build contexts of the services of these compose files, as `docker compose config` resolves them. */
suspend fun computeComposeContexts(docker: DockerCli, composeFiles: List<Path>): List<String> =
  docker.composeConfig(composeFiles.map { it.toString() }, composeFiles.firstOrNull()?.parent?.toString())
    .services.values.mapNotNull { it.build?.context }

/**
 * The environment files of the services of these compose files, as `docker compose config` resolves them; without
 * interpolating, as otherwise the files must exist already and are merged into `environment`.
 */
suspend fun computeComposeEnvFiles(docker: DockerCli, composeFiles: List<Path>): List<String> =
  docker.composeConfig(composeFiles.map { it.toString() }, composeFiles.firstOrNull()?.parent?.toString(), "--no-interpolate")
    .services.values.flatMap { service -> service.envFile?.map { it.get("path")?.asText() ?: it.asText() }.orEmpty() }

/** Removes the folder the remote-data strategy copied the model and its build context into. */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitDeleteTempDir(
  private val strategy: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The blocking delete runs on the IO dispatcher. deleteRecursively only returns false on
   * failure, and that result is ignored.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    withContext(Dispatchers.IO) { strategy.tempDir.toFile().deleteRecursively() }
  }
}
