/*
 * Builds a devcontainer from the build context's model, then prepares it for use: it warns about
 * temp-folder mounts, fixes workspace ownership, refreshes the environment, runs lifecycle
 * commands and configures Git. The class is a suspend function of the build context, so callers
 * just invoke it. Lifecycle commands run in a coroutine on the agent's scope while Git setup
 * proceeds. The config upload and default directory creation wait on a promise handed to that
 * coroutine.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.DevcontainerPaths.createDefaultDevcontainerDirs
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.messagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

internal class DevcontainerBuildingFacadeBuildAndSetUp(
  private val strategy: DevcontainerBuildStrategy,
  private val agent: DockerAgent,
  private val pathMapper: DockerAgentPathMapper,
) : suspend (DevcontainerBuildStrategy.BuildContext) -> Devcontainer {
  override suspend fun invoke(buildContext: DevcontainerBuildStrategy.BuildContext): Devcontainer {
    val model = buildContext.config.devcontainerJsonModel

    val containerBuilder = DevcontainerFromModelBuilder.createFor(buildContext.config, strategy)

    // The printer is optional. Without one there is no pipe, so temp-folder warnings are skipped
    // and lifecycle commands launch with an empty context.
    val messagesPrinter = coroutineContext.messagesPrinter
    val terminalPipe = messagesPrinter?.asPipe()

    val devcontainer = containerBuilder.buildDevcontainer(agent, buildContext.workingDir, pathMapper)

    // warn about mounts whose source lies inside the strategy's temporary folder
    if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit && terminalPipe != null) {
      val info = devcontainer.agentContainer.info

      info?.inspection?.mounts?.forEach {
        val source = it.source ?: return@forEach
        val destination = it.destination?.path ?: return@forEach

        if (source.startsWith(strategy.tempDir.toString())) {
          terminalPipe.printWarning(
            DockerAgentBundle.message("DevcontainerBuildingFacade.warning.using.mount.from.temp.folder", source, destination)
          )
        }
      }
    }

    // remoteUser from the model takes precedence over the container's own user. For example, with
    // no remoteUser and a container user of "root", user ends up null.
    var user = model.remoteUser ?: devcontainer.agentContainer.info?.user

    // root is treated as no specific user
    if (user == "root") {
      user = null
    }

    if (strategy is BuildDevcontainerWithSourcesFromGit && user != null) {
      // workspaceFolder is asserted non-null here and again for Git setup, so a model without it
      // throws. Chown failures are only logged.
      safeCatching(DevcontainerBuildingFacadeChownWorkspaceFolder(devcontainer, model.workspaceFolder!!, user))
        .exceptionOrNull()?.let { DevcontainerBuildingFacade.logger.error(it) }
    }

    safeCatching(DevcontainerBuildingFacadeUpdateEnv(devcontainer)).exceptionOrNull()?.let { DevcontainerBuildingFacade.logger.error(it) }

    // This promise is handed to the lifecycle-command block. The await below holds the config
    // upload and directory creation until that block completes it.
    val initializationPromise = CompletableDeferred<Unit>()
    // When present, the pipe joins the launched coroutine's context so lifecycle output reaches
    // the terminal. The launch itself does not wait.
    agent.scope.launch(terminalPipe ?: EmptyCoroutineContext,
                       block = DevcontainerBuildingFacadeRunLifecycleCommands(devcontainer, model, initializationPromise))

    // This runs while lifecycle commands may still be in progress. A null configurator skips Git
    // setup.
    DevcontainerGitConfigurator.create(devcontainer, strategy, model.workspaceFolder!!, user)?.setupGit()

    initializationPromise.await()

    devcontainer.uploadConfigFile(model)
    devcontainer.createDefaultDevcontainerDirs()

    // As with the chown and env steps, a failure here is only logged, and the devcontainer is
    // still returned.
    safeCatching(DevcontainerBuildingFacadeProvideFullAccessToDirs(devcontainer)).exceptionOrNull()?.let { DevcontainerBuildingFacade.logger.error(it) }

    return devcontainer
  }
}
