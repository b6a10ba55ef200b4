package com.intellij.docker.agent

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerEnvVar
import java.io.File

/**
 * What a deployment deploys: an image by tag or one built from a Dockerfile, and the container to run from it.
 * Implementations are also [com.intellij.docker.agent.settings.DockerAgentContainerConfig]s.
 */
interface DockerAgentDeploymentConfig {
  /** The name of a [DockerAgentSourceType]. */
  fun sourceType(): String

  /** The settings of the container, merged over the image's. */
  val containerCmdConfig: CreateContainerCmd

  /** For an image source, the first tag is the image; for a Dockerfile, the tags of the built image. */
  val imageTags: Array<String>?
  val file: File? get() = null
  val customContextFolder: File? get() = null
  val buildArgs: Array<DockerEnvVar>? get() = null
  val customBuildOptions: Array<String>? get() = null
  /** `docker run` options, applied over the container settings. */
  val customRunOptions: Array<String>? get() = null
  /** Images pulled (when missing) before an image source is deployed. */
  val implicitlyRequiredImages: Array<String>? get() = null
  /**
   * DockerDeploymentConfig sets this to true whenever it is given no ForContainer.
   */
  val isBuildImageOnly: Boolean get() = false
  val isCreateContainerOnly: Boolean get() = false
  val isKeepExistingContainer: Boolean get() = false
  /**
   * By default the image is pulled only when the engine does not have it yet.
   */
  val pullImage: PullImage get() = PullImage.IF_MISSING
  /** Empty when the engine names the container. */
  val containerName: String
  val labels: Array<out Map.Entry<String, String>>?

  fun withTty(): Boolean = false

  enum class PullImage { IF_MISSING, ALWAYS, NEVER }
}

/**
 * sourceType() returns one of these names, "IMAGE" or "DOCKERFILE".
 */
enum class DockerAgentSourceType { IMAGE, DOCKERFILE }
