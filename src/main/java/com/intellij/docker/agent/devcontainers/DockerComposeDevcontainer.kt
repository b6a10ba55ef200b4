/*
 * Drives a devcontainer defined by docker compose by running compose verbs through the agent's
 * docker CLI facade. Every path first reads the compose data (files, env file, project, profile
 * and service) that the agent container carries. Start and stop fall back to starting or stopping
 * the plain container when compose fails. Deletion removes the devcontainer's service with a
 * forced stop and removal, and ends in deleting the plain container if that fails.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.safeCatching
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DockerComposeDevcontainer(agentContainer: DockerAgentContainer) : Devcontainer(agentContainer) {

  /**
   * Runs compose "start" on the devcontainer's services. Any failure is logged and answered by
   * starting the plain container, including missing compose data, since the lookup happens inside
   * the guarded block.
   */
  override suspend fun doStart() {
    safeCatching {
      compose("start")
    }.onFailure {
      logger.warn("Cannot start compose devcontainer, fallback to container start", it)
      agentContainer.startContainer().await()
    }
  }

  /**
   * Mirrors doStart, with compose "stop" and a plain container stop as the fallback.
   */
  override suspend fun stop() {
    safeCatching {
      compose("stop")
    }.onFailure {
      logger.warn("Cannot stop compose devcontainer, fallback to container stop", it)
      agentContainer.stopContainer().await()
    }
  }

  // Removes only the devcontainer service; falls back to deleting the plain container.
  suspend fun deleteOnlyDevcontainer() {
    val agentCliFacade = agent.cliFacade.docker()
    val composeData = getComposeData()
    safeCatching {
      val devcontainerServiceName = composeData.service

      agentCliFacade.executeService(
        serviceName = devcontainerServiceName,
        configFiles = composeData.files,
        environmentFile = composeData.envFile,
        projectName = composeData.project,
        profile = composeData.profile,
        verb = "rm",
        // stopped first, without the question `rm` asks (unanswered, it removes nothing)
        args = arrayOf("-s", "-f"),
        container = devcontainerServiceName
      ).await()
    }.onFailure {
      agentContainer.deleteContainer().await()
    }
  }

  /**
   * Removes the compose service with a forced stop and removal. On failure it hands over to
   * deleteOnlyDevcontainer, which issues the same removal and then deletes the plain container.
   * Compose data is read before the guarded block, so missing data is thrown to the caller.
   */
  override suspend fun delete() {
    val agentCliFacade = agent.cliFacade.docker()
    val composeData = getComposeData()
    safeCatching {
      composeData.also {
        agentCliFacade.executeService(
          serviceName = it.service,
          configFiles = it.files,
          environmentFile = it.envFile,
          projectName = it.project,
          profile = it.profile,
          verb = "rm",
          args = arrayOf("-s", "-f"),
          container = it.service
        ).await()
      }
    }.onFailure {
      deleteOnlyDevcontainer()
    }
  }

  private suspend fun compose(command: String, vararg args: String) {
    val agentCliFacade = agent.cliFacade.docker()
    val composeData = getComposeData()
    val serviceName = composeData.service
    // The services are passed to the facade comma-joined. Service "app" with runServices ["db",
    // "app"] gives "db,app". Without runServices the list is empty and the joined string is "".
    val services = computeComposeServicesForRun(serviceName, composeRunServices())

    // The CLI call runs on the IO dispatcher, and the suspend function returns only after the
    // facade's future completes.
    return withContext(Dispatchers.IO) {
      agentCliFacade.executeService(
        serviceName = serviceName,
        configFiles = composeData.files,
        environmentFile = composeData.envFile,
        projectName = composeData.project,
        profile = composeData.profile,
        verb = command,
        args = args,
        container = services.joinToString(",")
      ).await()
    }
  }

  /**
   * Throws IllegalStateException when the container has no compose data. Callers that read it
   * inside safeCatching turn this into their fallback.
   */
  private fun getComposeData(): DockerComposeData = agentContainer.getComposeData()
                                                    ?: throw IllegalStateException("Compose devcontainer is not valid")

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(DockerComposeDevcontainer::class.java)
  }
}

/** The services that `runServices` of the devcontainer's initial model names; null when it names none. */
internal fun Devcontainer.composeRunServices(): List<String>? =
  agentContainer.containerLabels[Devcontainer.IDEA_DEVCONTAINER_INITIAL_MODEL_LABEL]
    ?.let { DevcontainerJsonModel.fromString(it).dockerComposeRunServices }

/** The services that a compose devcontainer runs: [runServices] and its own; empty means all of the project's. */
fun computeComposeServicesForRun(serviceName: String, runServices: List<String>?): List<String> =
  runServices?.let { (it + serviceName).distinct() } ?: emptyList()

/**
 * Fails via error when the model names no compose service. Otherwise it returns the same result as
 * the overload above.
 */
fun computeComposeServicesForRun(model: DevcontainerJsonModel): List<String> =
  computeComposeServicesForRun(model.dockerComposeService ?: error("Cannot find compose service in the model"), model.dockerComposeRunServices)
