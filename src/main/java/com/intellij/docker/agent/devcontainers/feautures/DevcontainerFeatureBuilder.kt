/*
 * Builds the extra Dockerfile that installs devcontainer features on top of a user image.
 * setupDockerFile copies each feature's cached folder and a generated wrapper script into a temp
 * directory. It builds a scratch image from that directory under a hash-derived name. It then
 * writes a Dockerfile that starts from the user image, copies the feature folders out of that
 * scratch image, sets environment variables and runs each wrapper as root. tempPath must be set
 * before any file is built from it, and cleanup removes only the generated Dockerfile recorded by
 * setupDockerFile.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.MD5
import org.apache.commons.io.FileUtils
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext

class DevcontainerFeatureBuilder(
  private val image: DockerAgentImage,
  private val devcontainerDir: Path,
  private val agent: DockerAgent,
  config: DevcontainerBuildConfig,
  private val proxy: DevcontainerDataExchangeProxy
) {
  /**
   * Builds a RemoteProxy around the message printer found in the given coroutine context.
   */
  constructor(
    image: DockerAgentImage,
    devcontainerDir: Path,
    coroutineContext: CoroutineContext,
    agent: DockerAgent,
    config: DevcontainerBuildConfig
  ) : this(image, devcontainerDir, agent, config, DevcontainerDataExchangeProxy.RemoteProxy(DevcontainerDataExchangeProxy.getCurrMessagesPrinter(coroutineContext)))

  private val model = config.devcontainerJsonModel
  /**
   * Set by createBaseImageFiles; every path later built from it relies on that call having run
   * first.
   */
  private var tempPath: Path? = null
  private var substitutedDockerFile: Path? = null

  suspend fun setupDockerFile(): Path? {
    // A null result means there are no features to add, so no temp files, images or Dockerfile are
    // created.
    if (model.featureSet?.features.isNullOrEmpty()) return null
    createBaseImageFiles()
    val baseDockerFile = Path.of(tempPath.toString(), BASE_DOCKERFILE).toFile()
    val baseImageName = getBaseImageName()
    createImage(baseImageName, baseDockerFile)
    // Picks the user image reference in order: first repo tag, then first repo digest, then the
    // image id when both lists are null or empty.
    val imageRef = image.image.run { repoTags?.firstOrNull() ?: repoDigests?.firstOrNull() ?: id }
    return createSubstitutedDockerFile(imageRef)
  }

  fun cleanup() {
    substitutedDockerFile?.let { Files.deleteIfExists(it) }
  }

  private fun getBaseImageName(): String {
    val content = buildString {
      append(devcontainerDir.toString())
      model.featureSet?.features?.forEach { append(it.ref) }
    }
    // The name is deterministic: the same directory and the same feature refs in the same order
    // give the same hash. getExtendedDockerContent recomputes this name and needs it to match the
    // tag built here.
    return "$BASE_IMAGE_PREFIX-${MD5.getHash(content)}"
  }

  private suspend fun createImage(imageName: String, dockerFile: File) {
    proxy.printer.printInfo(DockerAgentBundle.message("devcontainers.feature.creating.base.image", imageName))
    val config: DockerAgentDeploymentConfig = DockerDeploymentConfig.FromFile(dockerFile, tag = arrayOf(imageName))
    // build image
    val cli = agent.cliFacade.docker()
    // The working directory is the temp folder, so the base Dockerfile's COPY picks up every
    // feature folder.
    val cmd = listOf("build") + config.asDockerBuildCommandlineArgs()
    DockerCliImageBuilder.Default(
      cli,
      args = cmd,
      envs = emptyMap(),
      workingDirectory = dockerFile.parentFile.path)
      .build()
  }

  private suspend fun createBaseImageFiles() {
    val facade = DockerEel.getFacade(devcontainerDir)
    tempPath = facade.createTempDir("devcontainer-features-image-temp-")
    model.featureSet?.features?.forEach { createFeatureFiles(it) }
    createBaseDockerfile()
  }

  /**
   * A feature with no cache path or no install.sh gets an error message and no folder contents.
   */
  private fun createFeatureFiles(f: DevcontainerFeature) {
    val cachePath = f.cachePath
    if (cachePath == null) {
      proxy.printer.printError(DockerAgentBundle.message("devcontainers.feature.installation.data.not.found", f.ref.id))
      return
    }
    val destPath = Path.of(tempPath.toString(), f.featureFolderName)
    FileUtils.forceMkdir(destPath.toFile())

    val installScript = Path.of(cachePath.toString(), "install.sh")
    if (!Files.exists(installScript)) {
      proxy.printer.printError(DockerAgentBundle.message("devcontainers.feature.install.script.is.missing", f.ref.id))
      return
    }
    FileUtils.copyDirectory(File(cachePath), destPath.toFile())
    // The wrapper is written into the copied folder, so it sits next to install.sh.
    createInstallScriptWrapper(f, destPath)
  }

  private fun createBaseDockerfile() {
    val content = buildString {
      // A scratch image only carries files; it serves as the source for COPY --from in the
      // generated Dockerfile.
      append("FROM scratch\n")
      append("COPY . $FEATURE_SETUP_DIR")
    }
    Files.write(Path.of(tempPath.toString(), BASE_DOCKERFILE), content.toByteArray())
  }

  private fun createInstallScriptWrapper(f: DevcontainerFeature, destPath: Path) {
    val scriptPath = Path.of(destPath.toString(), WRAPPER_SCRIPT)
    val scriptContent = buildString {
      // The wrapper exports each feature env value through wrapEnvValue, then marks install.sh
      // executable and runs it from the current directory, which the RUN step sets with cd.
      append("echo Installing ${f.config.id} feature...\n")
      f.getFeatureEnv()?.forEach {
        val name = it.name
        val value = it.value
        append("export $name=${wrapEnvValue(value)}\n")
      }
      append("chmod +x ./install.sh\n")
      append("./install.sh")
    }
    Files.write(scriptPath, scriptContent.toByteArray())
  }

  private fun getExtendedDockerContent(userData: Map<String, DevcontainerUserDataReader.PwdEntry>): String = buildString {
    // Copy the folder from base image
    append("COPY --from=${getBaseImageName()} $FEATURE_SETUP_DIR $FEATURE_SETUP_DIR/\n")

    // Add envs
    model.containerEnv?.asDockerfileEnvs()?.let {
      append(it)
      append('\n')
    }
    // The user variables come after containerEnv, so a later ENV for the same name overrides an
    // earlier one.
    getUserEnv(model, userData)?.asDockerfileEnvs()?.let {
      append(it)
      append('\n')
    }

    // Copy and install features
    model.featureSet?.features?.forEach { f ->
      val featurePath = "$FEATURE_SETUP_DIR/${f.featureFolderName}"
      // The trimmed RUN block has no trailing newline, so this newline keeps each feature's lines
      // separate from the one before.
      append('\n')
      f.config.containerEnv?.asDockerfileEnvs()?.let {
        append(it)
        append('\n')
      }
      // Set again for each feature, so every wrapper runs as root.
      append("USER root\n")
      append("""
        RUN chmod -R 0755 $featurePath \
        && cd $featurePath \
        && chmod +x ./$WRAPPER_SCRIPT \
        && ./$WRAPPER_SCRIPT
      """.trimIndent())
    }
  }

  private suspend fun createSubstitutedDockerFile(baseImageName: String): Path {
    val reader = DevcontainerUserDataReader(agent.dockerClient)
    // Passwd entries are read from the user image so the user home directories can be looked up.
    val userData = reader.getPwdEntries(baseImageName)
    val path = Path.of(devcontainerDir.toString(), ".features.temp.dockerfile")
    val content = buildString {
      append("FROM $baseImageName\n")
      append(getExtendedDockerContent(userData))
      // The features install as root; the user image's own USER is set again after them.
      image.user?.let { append("\nUSER $it\n") }
    }
    Files.write(path, content.toByteArray())
    substitutedDockerFile = path
    return path
  }

  private fun getUserEnv(model: DevcontainerJsonModel, userData: Map<String, DevcontainerUserDataReader.PwdEntry>): Map<String, String>? {
    val map = mutableMapOf<String, String>()

    // Container User
    model.containerUser?.let { user ->
      map["_CONTAINER_USER"] = user
      userData[user]?.directory?.let { map["_CONTAINER_USER_HOME"] = it }
    }
    // Remote User
    (model.remoteUser ?: model.containerUser)?.let { remoteUser ->
      map["_REMOTE_USER"] = remoteUser
      userData[remoteUser]?.directory?.let { map["_REMOTE_USER_HOME"] = it }
    }

    // Null when neither user is set, so no extra ENV line is written.
    return map.takeIf { it.isNotEmpty() }
  }

  companion object {
    const val WRAPPER_SCRIPT = "devcontainer-feature-setup.sh"
    /**
     * Used as the target path in both the scratch image and the final image.
     */
    const val FEATURE_SETUP_DIR = "/tmp/jb-devcontainer-features"
    const val BASE_DOCKERFILE = "Dockerfile.features"
    const val BASE_IMAGE_PREFIX = "jb-devcontainer-features"
  }
}
