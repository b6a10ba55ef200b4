package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.getPty
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlin.io.path.name
import kotlin.io.path.pathString
import kotlinx.coroutines.withTimeoutOrNull

class DockerComposeDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy
) : DevcontainerFromModelBuilder(config, strategy) {
  override suspend fun buildDevcontainer(agent: DockerAgent, devcontainerDir: Path, pathMapper: DockerAgentPathMapper): Devcontainer {
    val service = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    val originalComposeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")

    val overrideFile = createTempOverrideFile(devcontainerDir, config, pathMapper)

    val devcontainerImportResult = try {
      // Compose runs in the build environment, so the override path is translated into the form
      // that environment sees before being passed with -f.
      val overrideFileAsProvidedInEel = DockerEel.getFacade(Path.of(overrideFile.toString())).toBuildEnvPath(overrideFile.toString())

      // picking services to run
      val servicesToRun = listOf(service)

      // --force-recreate makes compose replace an existing container for the service instead of
      // reusing it.
      agent.composeUp(originalComposeFiles + overrideFileAsProvidedInEel, servicesToRun, devcontainerDir, arrayOf("--force-recreate"))
    }
    finally {
      // Runs whether composeUp returns or throws, so the temporary override file never outlives a
      // compose run; its name is still read afterwards for the container lookup.
      Files.deleteIfExists(overrideFile)
    }

    // the temporary override file is deleted; failures while applying its settings are ignored
    safeCatching {
      // Runs before the exit code is checked, so override settings are applied even when compose
      // up failed; any exception here is swallowed.
      applyComposeOverrideSettings(agent, originalComposeFiles, devcontainerDir, this@DockerComposeDevcontainerFromModelBuilder, service)
    }

    // The exit code is only checked after cleanup and override handling, so a failed run still
    // gets both before the exception.
    if (devcontainerImportResult.exitCode != 0) {
      // process fail
      throw RuntimeException("`docker-compose` process finished with exit code ${devcontainerImportResult.exitCode}")
    }


    val overrideFileName = overrideFile.name
    // Fixed 10 s budget (10_000 ms) for locating the started container; on timeout the result is
    // null and the build fails with the error below.
    val container = withTimeoutOrNull(10_000) {
      findComposeContainer(agent, service, overrideFileName)
    }
    return container?.let { Devcontainer.asDevcontainer(it) } ?: error("Cannot find created docker compose devcontainer")
  }

  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: Path): DockerAgentImage {
    val composeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    val serviceName = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    val composeConfig = composeConfig(agent.cliFacade.docker(), composeFiles, devcontainerDir.pathString).services
    val compose = composeConfig[serviceName] ?: error("Cannot find $serviceName in the docker compose config.")
    // An image-only service with no build section is pulled or deployed by tag; anything with a
    // build section goes through the compose builder.
    return if (compose.image != null && compose.build == null) {
      agent
        .createDeployment(DockerDeploymentConfig.FromTag(compose.image)) { id -> id }
        .deploy()
        .agentImage ?: error("Cannot build docker compose image.")
    } else {
      val services = computeComposeServicesForRun(config.devcontainerJsonModel)
      val builder = DockerCliImageBuilder.Compose(agent.cliFacade.docker(), composeFiles, services, workingDir = devcontainerDir.pathString)

      val imageId = builder.build()[serviceName]?.imageId ?: error("Cannot build docker compose image.")
      agent.findImageByIdOrTag(imageId).getOrThrow() ?: error("Cannot find image with id: $imageId")
    }
  }

  private suspend fun DockerAgent.composeUp(
    composeFiles: Collection<String>,
    composeServices: Collection<String>,
    devcontainerDir: Path,
    args: Array<String>,
  ): ProcessResult {
    val messagesPrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    val logPipe = messagesPrinter?.let { DockerTerminalPipe.WithTty.asPipe(it) }

    val cli = cliFacade.docker()

    // Each file becomes its own "-f" pair, e.g. [a.yml, b.yml] gives -f a.yml -f b.yml, with later
    // files overriding earlier ones.
    val composeFilesFlatten = composeFiles.flatMap { listOf("-f", it) }.toTypedArray()

    // Only Git-sourced builds get an explicit project name; any failure reading the compose config
    // is logged and falls back to no -p, letting compose choose the name.
    val projectNameForCompose: Array<String> =
      if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit) {
        safeCatching {
          composeConfig(cli, composeFiles, devcontainerDir.toString())
        }.map { composeConfig ->
          val projectName = DevcontainerBuildStrategy.GitData.computeProjectName((strategy as BuildDevcontainerFromRemoteDataWithSourcesFromGit).gitData)
          // Falls back to "devcontainer" when the compose config has no name.
          val composeProjectName = composeConfig.name ?: "devcontainer"
          // Lowercased because compose project names must be lowercase; for example a Git-derived
          // part "Repo" and compose name "App" give "repo_app".
          val computedProjectName = "${projectName}_${composeProjectName}".lowercase()
          arrayOf("-p", computedProjectName)
        }.onFailure {
          logger.error(it)
        }.getOrDefault(arrayOf())
      }
      else {
        arrayOf()
      }

    // Global options (-p, -f) must come before the "up" subcommand; extra args and service names
    // follow it.
    val composeUpArgs = listOf("compose", *projectNameForCompose, *composeFilesFlatten, "up", "-d", *args, *composeServices.toTypedArray())

    return cli.execAsyncWithResult(
      args = composeUpArgs,
      handleError = { logPipe?.printError(it) },
      handleOutput = { logPipe?.print(it) },
      workDirectory = devcontainerDir.toString(),
      pty = logPipe?.let { getPty(it) }
    ).await()
  }
}
