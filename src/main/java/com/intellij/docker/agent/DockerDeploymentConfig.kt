package com.intellij.docker.agent

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentDeploymentConfig.PullImage
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import java.io.File

/**
 * The deployments the agent's own code asks for: an image by tag or one built from a Dockerfile, and, with a
 * [ForContainer], the container to run from it (without one, only the image is made ready).
 */
sealed class DockerDeploymentConfig(
  private val sourceType: DockerAgentSourceType,
  final override val imageTags: Array<String>?,
  final override val buildArgs: Array<DockerEnvVar>?,
  final override val customBuildOptions: Array<String>?,
  runConfig: ForContainer?,
) : DockerAgentDeploymentConfig, DockerAgentContainerConfig {
  /**
   * Built once at construction. The customizer runs on a fresh create command, and every later
   * read sees that same command.
   */
  final override val containerCmdConfig: CreateContainerCmd = CreateContainerCmdConfig().apply { runConfig?.customizer?.invoke(this) }
  /**
   * Null, not empty, when there is no ForContainer or it has no runArgs.
   */
  final override val customRunOptions: Array<String>? = runConfig?.runArgs?.toTypedArray()
  final override val isBuildImageOnly: Boolean = runConfig == null
  /**
   * Read from the command on each call, so later changes to containerCmdConfig show here. A
   * command with no name gives "".
   */
  final override val containerName: String get() = containerCmdConfig.name.orEmpty()
  final override val labels: Array<out Map.Entry<String, String>>? get() = containerCmdConfig.labels?.entries?.toTypedArray()

  override fun sourceType(): String = sourceType.name

  /** The container: `docker run` options, then [customizer] on the create command. */
  class ForContainer(val runArgs: List<String>? = null, val customizer: CreateContainerCmd.() -> Unit = {})

  /**
   * The tag becomes the only entry of imageTags, which a deployment of an image source takes as
   * the image.
   */
  class FromTag(
    imageTag: String,
    buildArgs: Array<DockerEnvVar>? = null,
    buildOptions: Array<String>? = null,
    runConfig: ForContainer? = null,
    override val pullImage: PullImage = PullImage.IF_MISSING,
  ) : DockerDeploymentConfig(DockerAgentSourceType.IMAGE, arrayOf(imageTag), buildArgs, buildOptions, runConfig)

  /**
   * A null tag leaves imageTags null.
   */
  class FromFile(
    dockerFile: File,
    tag: Array<String>? = null,
    buildArgs: Array<DockerEnvVar>? = null,
    buildOptions: Array<String>? = null,
    contextFolder: File? = null,
    runConfig: ForContainer? = null,
  ) : DockerDeploymentConfig(DockerAgentSourceType.DOCKERFILE, tag, buildArgs, buildOptions, runConfig) {
    override val file: File = dockerFile
    override val customContextFolder: File? = contextFolder
  }
}
