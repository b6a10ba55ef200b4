package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer
import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.ServiceVolume
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeVolumeV2
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.escapeDollarSigns
import com.intellij.docker.agent.util.getSystemIndependentPathString
import java.io.StringWriter
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun Path.createTempOverrideFile(): Path {
  return withContext(Dispatchers.IO) {
    // The file is created next to the devcontainer configuration, so relative paths in the
    // override resolve from that directory.
    createTempFile(this@createTempOverrideFile, "devcontainer-docker-compose.override.", ".yml")
  }
}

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
  return devcontainerDir.createTempOverrideFile().writeModel(
    createComposeModel(devcontainerDir, config, pathMapper),
  )
}

private fun createComposeModel(
  devcontainerDir: Path,
  config: DevcontainerBuildConfig,
  pathMapper: DockerAgentPathMapper,
): DockerComposeConfiguration {
  val builder = DockerComposeConfigurationV2Builder()
  val model = config.devcontainerJsonModel

  val mounts = buildList {
    model.mounts?.let { addAll(it) }
    model.workspaceMount?.let { add(it) }
  }

  val volumes = mounts.map { mount ->
    ServiceVolume.longSyntax(
      mount.getType(),
      pathMapper.mapPath(mount.getSource()),
      mount.getTarget(),
      mount.readonly
    )
  }.toTypedArray()

  // The devcontainer model must name a compose service; a null name fails here.
  val serviceBuilder = builder.addService(checkNotNull(model.dockerComposeService))
  getEffectiveDockerfile(model)?.let { dockerfile ->
    serviceBuilder.apply {
      withImage(getOverriddenImageName(devcontainerDir, dockerfile))
      // Pull policy "build" makes compose build the image locally under the overridden name
      // instead of trying to pull it from a registry.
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
    // The backend binding sets no host port, and its container port is also published as a label
    // so the backend port can be read from the container later.
    if (DevcontainerFromModelBuilder.shouldExposeBackendPort()) {
      val backendBinding = DockerPortBindingImpl().apply {
        this.containerPort = 12345
        this.hostIp = "0.0.0.0"
      }
      labels["com.intellij.devcontainer.backend.port"] = backendBinding.containerPort.toString()
      add(backendBinding)
    }
  }

  // Protocols other than "tcp" or "udp" fall back to TCP.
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

  // Dollar signs are escaped so compose does not treat label values as variable interpolation.
  serviceBuilder.withLabels(DockerComposeEnvironment(escapeDollarSigns(labels.toMap())))

  // A null overrideCommand counts as true; only an explicit false keeps the image's own entrypoint
  // and command.
  if (model.overrideCommand != false) {
    serviceBuilder.apply {
      // Without a command from the config, the keep-alive command holds the container running; the
      // entrypoint is replaced with /bin/sh to run it.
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
  volumes.filter { it.getType() == "volume" }.forEach { volume ->
    val name = checkNotNull(volume.getSource())
    // Each named volume used by a mount must be declared at top level; the external flag is copied
    // only when the matching mount sets it.
    builder.addVolume(name, DockerComposeVolumeV2().also { dVolume ->
      isExternal(volume.getSource(), mounts)?.let { dVolume.setExternal(it) }
    })
  }
  return builder.build()
}

/**
 * Returns null when no mount has this source or the mount leaves external unset, so the flag is
 * then omitted.
 */
private fun isExternal(source: String, mounts: List<DockerMount>): Boolean? {
  return mounts.find { it.getSource() == source }?.external
}

private fun getOverriddenImageName(workingDir: Path, dockerFile: String): String {
  val dockerFilePath = workingDir.resolve(dockerFile)
  // Fails before hashing so a missing Dockerfile surfaces as a clear error rather than an
  // exception from reading the file.
  if (!Files.exists(dockerFilePath)) {
    throw IllegalStateException("File $dockerFile is not found at $workingDir")
  }
  val content = Files.readString(dockerFilePath)
  // The tag hashes the working directory together with the Dockerfile text, so editing the
  // Dockerfile or moving the project yields a new image name instead of reusing a stale build.
  return "jb-devcontainer-${MD5.getHash(workingDir.toString() + content)}"
}

private fun getContext(devcontainerDir: Path, model: DevcontainerJsonModel): String {
  // The build context is the devcontainer directory expressed relative to the first compose file's
  // directory, because compose resolves build paths from there. Example: devcontainer dir
  // /p/.devcontainer with compose file "../docker-compose.yml" gives compose dir /p and context
  // ".devcontainer"; an empty result falls back to ".".
  return model.dockerComposeFiles?.firstOrNull()
    ?.let { firstConfigurationFile ->
      val composeDir = devcontainerDir.resolve(firstConfigurationFile).parent.normalize()
      val path = composeDir.relativize(devcontainerDir)
      getSystemIndependentPathString(path)
    }
    ?.takeIf { it.isNotEmpty() }
    ?: "."
}
