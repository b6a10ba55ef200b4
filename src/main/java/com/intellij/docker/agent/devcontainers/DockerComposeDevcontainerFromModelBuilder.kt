/*
 * Starts a devcontainer whose target is a Docker Compose service, and builds that service's image,
 * from a devcontainer.json model. A compose override file is generated from the model (mounts,
 * ports, labels, environment, build settings, command). It is written to a temporary file in the
 * devcontainer directory and passed after the project's own compose files to `docker compose up`
 * for the devcontainer's service alone. The override is deleted right after that run. The
 * remaining services are then started from the original files, and the new container is found by
 * polling the engine for the service label plus the override's file name in the compose files
 * label. For a devcontainer built from a git repository, both `up` runs get a `-p` project name.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer
import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.ServiceVolume
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeVolumeV2
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.GitData.Companion.computeProjectName
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty
import com.intellij.docker.agent.util.COMPOSE_FILES_LABEL_KEY
import com.intellij.docker.agent.util.COMPOSE_SERVICE_LABEL_KEY
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.escapeDollarSigns
import com.intellij.docker.agent.util.systemIndependentPathString
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import java.io.StringWriter
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlin.io.path.createTempFile
import kotlin.io.path.name
import kotlin.io.path.pathString
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Compose variant of the model builder: `buildDevcontainer` creates and locates the running
 * container, and `buildImage` only produces the service's image.
 */
class DockerComposeDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy
) : DevcontainerFromModelBuilder(config, strategy) {
  /**
   * Steps run in a fixed order: override up, delete the override, start the other services, then
   * check the first run's exit code. So the other services are started before a failed first run
   * raises, and any error while starting them is swallowed by `safeCatching`.
   */
  override suspend fun buildDevcontainer(agent: DockerAgent, devcontainerDir: Path, pathMapper: DockerAgentPathMapper): Devcontainer {
    val service = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    // Throws IllegalStateException through `error` when the model gives no service or no compose
    // files.
    val originalComposeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")

    val overrideFile = createTempOverrideFile(devcontainerDir, config, pathMapper)

    val devcontainerImportResult = try {
      // The override path is converted by the DockerEel facade to the form used where compose
      // runs. It is appended as the last `-f`, so compose merges its settings over the project's
      // files.
      val overrideFileAsProvidedInEel = DockerEel.getFacade(Path.of(overrideFile.toString())).toBuildEnvPath(overrideFile.toString())

      // picking services to run
      val servicesToRun = listOf(service)

      // `--force-recreate` replaces an existing container of the service so the override's
      // settings take effect. Naming only the service limits the run to it and its dependencies.
      agent.composeUp(originalComposeFiles + overrideFileAsProvidedInEel, servicesToRun, devcontainerDir, arrayOf("--force-recreate"))
    }
    finally {
      // Runs even when compose throws. Later only the file's name is needed, matched against
      // container labels, so the file itself can go.
      Files.deleteIfExists(overrideFile)
    }

    // the temporary override file is deleted; failures while applying its settings are ignored
    safeCatching {
      applyComposeOverrideSettings(agent, originalComposeFiles, devcontainerDir, this@DockerComposeDevcontainerFromModelBuilder, service)
    }

    if (devcontainerImportResult.exitCode != 0) {
      // process fail
      throw RuntimeException("`docker-compose` process finished with exit code ${devcontainerImportResult.exitCode}")
    }


    val overrideFileName = overrideFile.name
    // Bounds the otherwise endless poll to 10 seconds. A timeout gives null and the `error` below.
    // Errors from listing containers still propagate.
    val container = withTimeoutOrNull(10_000) {
      findComposeContainer(agent, service, overrideFileName)
    }
    return container?.asDevcontainer() ?: error("Cannot find created docker compose devcontainer")
  }

  /**
   * Two cases. A service with `image` and no `build` is deployed from that tag. Anything with a
   * `build` section is built through compose.
   */
  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: Path): DockerAgentImage {
    val composeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    val serviceName = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    // Reads the resolved compose configuration, with the devcontainer directory as working
    // directory, to inspect the service's `image` and `build` keys.
    val composeConfig = agent.cliFacade.docker().composeConfig(composeFiles, devcontainerDir.pathString).services
    val compose = composeConfig[serviceName] ?: error("Cannot find $serviceName in the docker compose config.")
    return if (compose.image != null && compose.build == null) {
      agent
        .createDeployment(DockerDeploymentConfig.FromTag(compose.image)) { id -> id }
        .deploy()
        .agentImage ?: error("Cannot build docker compose image.")
    } else {
      // Builds every service the model asks to run. The result map is keyed by service name, and a
      // missing entry for this service raises an error before the image is looked up by id.
      val services = computeComposeServicesForRun(config.devcontainerJsonModel)
      val builder = DockerCliImageBuilder.Compose(agent.cliFacade.docker(), composeFiles, services.toSet(), workingDirectory = devcontainerDir.pathString)

      val imageId = builder.build()[serviceName]?.imageId ?: error("Cannot build docker compose image.")
      agent.findImageByIdOrTag(imageId).getOrThrow() ?: error("Cannot find image with id: $imageId")
    }
  }

  /** The `-p` option of the compose runs: a project name of its own for a devcontainer built from a git repository. */
  internal suspend fun composeProjectArgs(cli: DockerCli, composeFiles: Collection<String>, devcontainerDir: Path): Array<String> =
    if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit) {
      // A failure here is logged and yields an empty array, so compose falls back to its own
      // default project name.
      safeCatching {
        cli.composeConfig(composeFiles, devcontainerDir.toString())
      }.map { composeConfig ->
        val projectName = (strategy as BuildDevcontainerFromRemoteDataWithSourcesFromGit).gitData.computeProjectName()
        val composeProjectName = composeConfig.name ?: "devcontainer"
        // For example, with a git project name "Repo" and no top-level `name` in the compose
        // config, the result is "repo_devcontainer".
        val computedProjectName = "${projectName}_${composeProjectName}".lowercase()
        arrayOf("-p", computedProjectName)
      }.onFailure {
        logger.error(it)
      }.getOrDefault(arrayOf())
    }
    else {
      arrayOf()
    }

  /**
   * Runs `docker compose up -d` for the given files and services, and returns the process result
   * without checking the exit code.
   */
  private suspend fun DockerAgent.composeUp(
    composeFiles: Collection<String>,
    composeServices: Collection<String>,
    devcontainerDir: Path,
    args: Array<String>,
  ): ProcessResult {
    // Output and errors are streamed to the messages printer found in the current coroutine
    // context. Without one, both are dropped and no pty is used.
    val messagesPrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    val logPipe = messagesPrinter?.asPipe()

    val cli = cliFacade.docker()

    // For example, ["a.yml", "b.yml"] becomes "-f a.yml -f b.yml". Order matters, since later
    // files override earlier ones.
    val composeFilesFlatten = composeFiles.flatMap { listOf("-f", it) }.toTypedArray()

    val projectNameForCompose = composeProjectArgs(cli, composeFiles, devcontainerDir)

    // The project name and file options must come before `up`. Extra flags and service names
    // follow it.
    val composeUpArgs = listOf("compose", *projectNameForCompose, *composeFilesFlatten, "up", "-d", *args, *composeServices.toTypedArray())

    return cli.execAsyncWithResult(
      args = composeUpArgs,
      handleError = { logPipe?.printError(it) },
      handleOutput = { logPipe?.print(it) },
      workDirectory = devcontainerDir.toString(),
      pty = logPipe?.pty
    ).await()
  }
}


/**
 * Creates the file on the IO dispatcher inside the receiver directory. The random part of the name
 * makes each run's override distinguishable in container labels.
 */
private suspend fun Path.createTempOverrideFile(): Path {
  return withContext(Dispatchers.IO) {
    createTempFile(this@createTempOverrideFile, "devcontainer-docker-compose.override.", ".yml")
  }
}

/**
 * Serializes into memory first, then writes on the IO dispatcher. It returns the same path for
 * chaining.
 */
private suspend fun Path.writeModel(config: DockerComposeConfiguration): Path {
  val path = this
  val content = StringWriter()
  DockerComposeConfigurationSerializer.newInstance().serialize(content, config)
  withContext(Dispatchers.IO) {
    path.writeText(content.toString())
  }
  return path
}

internal suspend fun createTempOverrideFile(
  devcontainerDir: Path,
  config: DevcontainerBuildConfig,
  pathMapper: DockerAgentPathMapper,
): Path {
  // The empty temp file exists before the model is written. If model creation throws, it is left
  // behind.
  return devcontainerDir.createTempOverrideFile().writeModel(
    createComposeModel(devcontainerDir, config, pathMapper),
  )
}

/**
 * Builds a compose model with a single service, named after the model's compose service, plus
 * top-level entries for named volumes.
 */
private fun createComposeModel(
  devcontainerDir: Path,
  config: DevcontainerBuildConfig,
  pathMapper: DockerAgentPathMapper,
): DockerComposeConfiguration {
  val builder = DockerComposeConfigurationV2Builder()
  val model = config.devcontainerJsonModel

  // `workspaceMount` goes after the model's other mounts.
  val mounts = buildList {
    model.mounts?.let { addAll(it) }
    model.workspaceMount?.let { add(it) }
  }

  // Only sources are mapped through the path mapper. Targets stay as given, and a null source
  // stays null.
  val volumes = mounts.map { mount ->
    ServiceVolume.longSyntax(
      mount.type,
      mount.source?.let { pathMapper.mapPath(it) },
      mount.target,
      mount.readonly
    )
  }.toTypedArray()

  val serviceBuilder = builder.addService(checkNotNull(model.dockerComposeService))
  // With a Dockerfile, the service gets a content-derived image tag and pull policy `build`, so
  // compose builds rather than pulls. The build context is expressed relative to the first compose
  // file's directory.
  model.getEffectiveDockerfile()?.let { dockerfile ->
    serviceBuilder.apply {
      withImage(getOverriddenImageName(devcontainerDir, dockerfile))
      withPullPolicy(DockerComposeServiceV2.PullPolicy.build)
      withBuild(getContext(devcontainerDir, model), dockerfile)
    }
  }

  model.init?.let { init ->
    serviceBuilder.withInit(init)
  }

  model.privileged?.let { priv ->
    serviceBuilder.withPrivileged(priv)
  }

  model.containerEnv?.let {
    serviceBuilder.withEnvironment(it)
  }

  // port specs that cannot be parsed are skipped
  val tcpPorts = model.appPort?.mapNotNull { rawValue ->
    runCatching {
      DockerPortBindingImpl.fromString(rawValue)
    }.getOrNull()
  } ?: emptyList()

  val labels = config.labels.toMutableMap()
  model.name?.let { name ->
    labels["com.intellij.devcontainer.presentable.name"] = name
  }

  val additionalPorts = buildList {
    // Publishes container port 12345 on all host interfaces with no fixed host port. The label
    // records "12345" so the port can be read back from the container.
    if (DevcontainerFromModelBuilder.shouldExposeBackendPort()) {
      val backendBinding = DockerPortBindingImpl().apply {
        this.containerPort = 12345
        this.hostIp = "0.0.0.0"
      }
      labels["com.intellij.devcontainer.backend.port"] = backendBinding.containerPort.toString()
      add(backendBinding)
    }
  }

  // A protocol other than "tcp" or "udp", including null, is published as TCP.
  val ports = (additionalPorts + tcpPorts).map {
    DockerComposePort(
      it.hostIp,
      it.hostPort,
      it.containerPort,
      when (it.protocol) {
        "tcp" -> DockerComposePort.Protocol.TCP
        "udp" -> DockerComposePort.Protocol.UDP
        else -> DockerComposePort.Protocol.TCP
      }
    )
  }
  serviceBuilder.withPorts(ports)

  model.containerUser?.let {
    serviceBuilder.withUser(it)
  }

  serviceBuilder.withLabels(DockerComposeEnvironment(escapeDollarSigns(labels.toMap())))

  // A null overrideCommand counts as false; only an explicit true replaces the service's own entrypoint
  // and command.
  if (model.overrideCommand == true) {
    serviceBuilder.apply {
      // Uses the config's command when given, otherwise KEEP_ALIVE_CMD. With `/bin/sh` as
      // entrypoint, the command words become arguments to the shell.
      withCommand(*(config.overrideCommand?.toTypedArray() ?: DockerAgentContainer.KEEP_ALIVE_CMD))
      withEntrypoint("/bin/sh")
    }
  }

  model.securityOpt?.let {
    serviceBuilder.apply {
      withSecurityOpt(*it.toTypedArray())
    }
  }

  model.capAdd?.let {
    serviceBuilder.apply {
      withCapAdd(*it.toTypedArray())
    }
  }

  // bind mounts
  serviceBuilder.withBindVolumes(volumes)

  // other volumes
  volumes.filter { it.type == "volume" }.forEach { volume ->
    val name = checkNotNull(volume.source)
    builder.addVolume(name, DockerComposeVolumeV2().also { dVolume ->
      isExternal(name, mounts)?.let { dVolume.external = it }
    })
  }
  return builder.build()
}

/**
 * Compares against the unmapped mount sources, and the first match wins. Null means no match or no
 * value.
 */
private fun isExternal(source: String, mounts: List<DockerMount>): Boolean? {
  return mounts.find { it.source == source }?.external
}

/**
 * Throws IllegalStateException when the Dockerfile is missing.
 */
private fun getOverriddenImageName(workingDir: Path, dockerFile: String): String {
  val dockerFilePath = workingDir.resolve(dockerFile)
  if (!Files.exists(dockerFilePath)) {
    throw IllegalStateException("File $dockerFile is not found at $workingDir")
  }
  val content = Files.readString(dockerFilePath)
  // The hash covers the directory path and the Dockerfile content. The same Dockerfile in the same
  // directory reuses a tag, while editing the file yields a new one.
  return "jb-devcontainer-${MD5.getHash(workingDir.toString() + content)}"
}

/**
 * For example, first compose file "../docker-compose.yml" in ".devcontainer" gives
 * "my-proj/.devcontainer" relativized from "my-proj", that is ".devcontainer". A compose file in
 * the devcontainer directory itself gives an empty path, which becomes ".".
 */
private fun getContext(devcontainerDir: Path, model: DevcontainerJsonModel): String {
  return model.dockerComposeFiles?.firstOrNull()
    ?.let { firstConfigurationFile ->
      val composeDir = devcontainerDir.resolve(firstConfigurationFile).parent.normalize()
      val path = composeDir.relativize(devcontainerDir)
      path.systemIndependentPathString
    }
    ?.takeIf { it.isNotEmpty() }
    ?: "."
}

/**
 * Brings up the other services that the model's `runServices` names (all of the project's when it names none) from
 * the original compose files: the run with the override started only the devcontainer's service and what it depends
 * on. The devcontainer's container, made with the override's settings, is kept (`--no-recreate`).
 */
internal suspend fun applyComposeOverrideSettings(
  agent: DockerAgent,
  composeFiles: List<String>,
  devcontainerDir: Path,
  builder: DockerComposeDevcontainerFromModelBuilder,
  service: String,
) {
  val cli = agent.cliFacade.docker()
  // For example, no `runServices` with project services db, app and cache, and service app, leaves
  // db and cache.
  val others = computeComposeServicesForRun(builder.config.devcontainerJsonModel)
    .ifEmpty { cli.composeConfig(composeFiles, devcontainerDir.toString()).services.keys.toList() } - service
  // No compose run at all when the devcontainer's service is the only one.
  if (others.isEmpty()) return
  // The override file is not passed, so these services start with the project's own settings only.
  val args = listOf("compose", *builder.composeProjectArgs(cli, composeFiles, devcontainerDir),
                    *composeFiles.flatMap { listOf("-f", it) }.toTypedArray(), "up", "-d", "--no-recreate", *others.toTypedArray())
  val result = cli.execAsyncWithResult(args, workDirectory = devcontainerDir.toString()).await()
  // A non-zero exit raises here. The caller in `buildDevcontainer` wraps this call in
  // `safeCatching`.
  if (result.exitCode != 0) throw Cli.ExitCodeException(result.exitCode, result)
}

/** The container of [service] that a compose run with the override file [overrideFileName] made, once the engine lists it. */
internal suspend fun findComposeContainer(agent: DockerAgent, service: String, overrideFileName: String): DockerAgentContainer {
  // Never ends on its own. The caller's timeout cancels it at the cancellable `delay`.
  while (true) {
    agent.obtainContainers().getOrThrow().firstOrNull {
      // Both labels must match. The compose files label holds the paths compose was given, so a
      // substring test on the unique temp name picks this run's container over older ones of the
      // same service.
      it.containerLabels[COMPOSE_SERVICE_LABEL_KEY] == service && it.containerLabels[COMPOSE_FILES_LABEL_KEY]?.contains(overrideFileName) == true
    }?.let { return agent.findContainer(it.containerId).getOrThrow() }
    delay(200)
  }
}
