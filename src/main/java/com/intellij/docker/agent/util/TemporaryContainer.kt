/*
 * Runs a suspending block against a short-lived container started from an image tag, then removes
 * it. The container gets a shell entrypoint and a keep-alive command, and auto-remove is set
 * before the caller's configurator runs. Removal runs in the finally step under NonCancellable on
 * the IO dispatcher, so it happens even if the block throws or is cancelled.
 */
package com.intellij.docker.agent.util

import com.github.dockerjava.api.model.HostConfig
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import io.ktor.util.logging.error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@ApiStatus.Internal
suspend fun <T> DockerAgent.withTemporaryContainer(imageTag: String, hostConfigurator: HostConfig.() -> Unit = {}, block: suspend (DockerAgentContainer) -> T): T {
  val deploymentConfig = DockerDeploymentConfig.FromTag(
    imageTag = imageTag,
    runConfig = DockerDeploymentConfig.ForContainer(
      customizer = {
        // keep the container alive so the block can work with it
        withEntrypoint("/bin/sh")
        withCmd(*DockerAgentContainer.KEEP_ALIVE_CMD)
        hostConfig?.withAutoRemove(true)?.let(hostConfigurator)
      }
    )
  )
  // If deployment yields no container, error throws here, before the try, so no removal is
  // attempted.
  val helperContainer = withContext(DockerMessagesPrinter.SILENT) {
    val deployment = createDeployment(deploymentConfig) { it }
    deployment.deploy().createdAgentContainer
    ?: error("Cannot create helper container for download")
  }
  HelperContainer.logger.info("Helper container created $imageTag")
  try {
    // coroutineScope waits for any children the block launches before removal starts.
    return coroutineScope {
      block(helperContainer)
    }
  }
  finally {
    HelperContainer.logger.info("Remove helper container")
    val removeContainerResult = withContext(NonCancellable + Dispatchers.IO) {
      safeCatching {
        removeContainer(helperContainer)
      }
    }
    // A failed removal is only logged, so the block's result or exception is what the caller sees.
    removeContainerResult.onFailure {
      HelperContainer.logger.error(it)
    }
    if (removeContainerResult.isSuccess) {
      HelperContainer.logger.info("Helper container is removed")
    }
  }
}

internal object HelperContainer {
  val logger: Logger = LoggerFactory.getLogger(HelperContainer::class.java)
}

/** Removes [container], running or not. */
suspend fun DockerAgent.removeContainer(container: DockerAgentContainer) {
  container.deleteContainer().await()
}
