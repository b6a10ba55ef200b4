/*
 * Turns the devcontainer.json model and build settings into one Docker deployment config, and the
 * builder class deploys that config. createDeploymentConfig resolves the Dockerfile and context
 * against the devcontainer directory, then gathers the image tag, build arguments, build options,
 * mounts, port bindings, labels and an optional backend port. When a container is wanted, it also
 * adds a customizer for the create-container command. The builder calls it with onlyImage true to
 * get just an image, and with false to get a created container.
 */
package com.intellij.docker.agent.devcontainers

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.MountType
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.eel.toBuildEnvPath
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import com.intellij.docker.agent.impl.toValidDockerRepoTag
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.toClientBinding
import com.intellij.docker.agent.util.toClientMount
import java.nio.file.Path
import java.util.UUID

/**
 * When onlyImage is true no run config is attached, so deploying the result only produces the
 * image; if the model gives neither an image nor a Dockerfile path, the call fails with error.
 */
internal suspend fun DevcontainerBuildConfig.createDeploymentConfig(onlyImage: Boolean, devcontainerDir: Path): DockerAgentDeploymentConfig {
  val model = devcontainerJsonModel
  val effectiveDockerfile = model.getEffectiveDockerfile()
  val dockerfilePath = effectiveDockerfile?.let { devcontainerDir.resolve(it).normalize() }
  val effectiveContext = model.getEffectiveContext()
  val context = effectiveContext?.let { devcontainerDir.resolve(it).normalize() }
  // The model's image is used as is; for Dockerfile builds the name comes from model.name, else
  // the devcontainer id label, else a random UUID, prefixed with "jb-devcontainer-" and passed
  // through toValidDockerRepoTag. With neither image nor Dockerfile the tag array stays empty.
  val imageTag = when {
    model.image != null -> arrayOf(model.image)
    dockerfilePath != null -> {
      val imageName = model.name ?: labels["com.intellij.devcontainer.id"] ?: UUID.randomUUID().toString()
      arrayOf(toValidDockerRepoTag(DockerRepoTag.fromString("jb-devcontainer-$imageName")).fullyQualifiedReference)
    }
    else -> arrayOf()
  }
  // Stays null, not an empty array, when the model has no build args.
  val args = model.build?.args?.map { (k, v) -> DockerEnvVarImpl(k, v) as DockerEnvVar }?.toTypedArray()

  // Raw options come first, then "--target" with its value, then "--cache-from" with all sources
  // joined by commas, so ["a","b"] gives "--cache-from", "a,b"; an empty cacheFrom list adds
  // nothing.
  val opts = mutableListOf<String>()
  model.build?.options?.let { opts.addAll(it) }
  model.build?.target?.let { opts.addAll(listOf("--target", it)) }
  model.build?.cacheFrom?.takeIf { it.isNotEmpty() }?.let { opts.addAll(listOf("--cache-from", it.joinToString(","))) }

  val buildOpts = opts.toTypedArray()

  val mounts = mutableListOf<DockerMount>()
  // Model mounts keep their order and the workspace mount is appended last, each passed through
  // normalize.
  model.mounts?.forEach { mounts.add(it.normalize()) }
  model.workspaceMount?.let { mounts.add(it.normalize()) }
  // appPort entries that throw while parsing are dropped without notice; a missing appPort gives
  // an empty list.
  val ports = model.appPort?.mapNotNull { portBindingString -> runCatching { DockerPortBindingImpl.fromString(portBindingString) }.getOrNull() } ?: emptyList()

  // Works on a copy so the config's own labels map is left unchanged.
  val effectiveLabels = labels.toMutableMap()
  if (model.name != null) {
    effectiveLabels["com.intellij.devcontainer.presentable.name"] = model.name
  }

  // The backend port must not clash with any container port, so ports published by runArgs are
  // parsed as well, relative to the context folder or else the Dockerfile's folder. The chosen
  // port is stored in a label as well as bound.
  val backendPort = if (DevcontainerFromModelBuilder.shouldExposeBackendPort()) {
    val portsFromRunOptions = model.runArgs?.let { args ->
      val containerCustomizer = CreateContainerCmdConfig()
      DockerRunCliParser().also {
        it.setContextFolder(context?.toFile() ?: dockerfilePath?.parent?.toFile())
      }.parse(containerCustomizer, args.toTypedArray())
      containerCustomizer.hostConfig?.portBindings?.bindings?.keys?.map { it.port }
    } ?: emptyList()
    val backendPort = findAvailableBackendPort(ports.map { it.containerPort }.toSet() + portsFromRunOptions)
    effectiveLabels["com.intellij.devcontainer.backend.port"] = "${backendPort.containerPort}"
    listOf(backendPort)
  }
  else emptyList()

  val runConfig = if (!onlyImage)
    DockerDeploymentConfig.ForContainer(
      runArgs = model.runArgs,
      customizer = {
        val entrypoint = when {
          // Keep the image entrypoint only when devcontainer.json sets overrideCommand to false
          // and no override command is given; otherwise the command runs under /bin/sh, started by
          // the entrypoints of image metadata and features, each exec-ing the next.
          model.overrideCommand == false && overrideCommand == null -> null
          else -> entrypoints + "/bin/sh"
        }
        entrypoint?.let { withEntrypoint(it) }
        model.containerUser?.let { withUser(it) }
        withLabels(effectiveLabels)
        (overrideCommand ?: if (model.overrideCommand == false) null else DockerAgentContainer.KEEP_ALIVE_CMD.toList())?.let { cmd ->
          withCmd(cmd)
        }
        withEnv(model.containerEnv?.map { entry -> "${entry.key}=${entry.value}" })
        hostConfig?.apply {
          // The backend binding comes before the appPort bindings; it is empty when the backend
          // port is not exposed.
          withPortBindings((backendPort + ports).map { it.toClientBinding() })
          // Absent init or privileged flags count as false.
          withInit(model.init == true)
          withPrivileged(model.privileged == true)
          withSecurityOpts(model.securityOpt ?: emptyList())
          withMounts(mounts.map { it.toClientMount() })
          // Each capAdd name must match a Capability enum constant exactly, because valueOf throws
          // on any other name.
          withCapAdd(*(model.capAdd?.mapNotNull { Capability.valueOf(it) }?.toTypedArray() ?: arrayOf()))
        }
      }
    )
  else null

  // An image in the model takes precedence, so a Dockerfile is used only when no image is given.
  val config =
    if (model.image != null) DockerDeploymentConfig.FromTag(model.image, buildArgs = args, buildOptions = buildOpts, runConfig = runConfig)
    else dockerfilePath?.let {
      DockerDeploymentConfig.FromFile(dockerFile = it.toFile(), buildArgs = args, buildOptions = buildOpts, contextFolder = context?.toFile(),
                                      tag = imageTag, runConfig = runConfig)
    } ?: error("Any build args is not specified")

  return config
}

/**
 * Counts up from 12345 past every port already in use, so {12345, 12346} yields 12347. The binding
 * listens on all host interfaces and sets only the container port.
 */
private fun findAvailableBackendPort(ports: Set<Int>): DockerPortBindingImpl {
  var candidatePort = 12345
  while (ports.contains(candidatePort)) candidatePort++
  return DockerPortBindingImpl().also {
    it.containerPort = candidatePort
    it.hostIp = "0.0.0.0"
  }
}

/**
 * Only bind mounts with an absolute source are rewritten to the build environment's path. Volumes,
 * relative sources and mounts without a source come back unchanged.
 */
private suspend fun DockerMount.normalize(): DockerMount {
  val source = source
  if (source != null && toClientMount().type == MountType.BIND && Path.of(source).isAbsolute) {
    val newSource = this.source?.let(Path::of)?.toBuildEnvPath()
    return copy(source = newSource.toString())
  }
  return this
}

/** Builds a devcontainer that is one plain container: its image from the model, then the container on it. */
class DockerDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy,
) : DevcontainerFromModelBuilder(config, strategy) {

  /**
   * The image comes from a deployment built without a run config.
   */
  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: Path): DockerAgentImage =
    agent.createDeployment(config.createDeploymentConfig(true, devcontainerDir)) { it }.deploy().agentImage

  override suspend fun buildDevcontainer(agent: DockerAgent, devcontainerDir: Path, pathMapper: DockerAgentPathMapper): Devcontainer {
    // Deploying the full config should yield a container; if it does not, the build fails with
    // error rather than returning a devcontainer.
    val container = agent.createDeployment(config.createDeploymentConfig(false, devcontainerDir), pathMapper).deploy().createdAgentContainer
                    ?: error("The devcontainer's container was not created")
    return DockerDevcontainer(container)
  }
}
