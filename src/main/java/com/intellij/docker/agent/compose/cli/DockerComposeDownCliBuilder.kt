/*
 * Builds a compose "down" command line through chained setters that record options, followed by
 * build(), which appends "down" and then only the flags that differ from their defaults, in the
 * order --rmi, --remove-orphans, --volumes, --timeout. Every setter returns the same builder, so
 * calls can be chained in any order before build.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposeDownCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeDownCliBuilder>() {
  private var timeout: Int = AbstractDockerComposeCmdCliBuilder.DEFAULT_TIMEOUT_SECONDS
  private var volumes: Boolean = false
  private var orphans: Boolean = false
  private var imagesOfKind = ImageKind.none

  override val thisBuilder: DockerComposeDownCliBuilder get() = this

  override suspend fun build(): CommandLineData {
    val builder = buildCommandLineBeginning()

    builder.addParameter("down")

    // The none kind means no images are removed, so it emits nothing;
    // withRemoveImages(ImageKind.none) therefore clears an earlier choice.
    if (imagesOfKind != ImageKind.none) {
      builder.addParameter("--rmi")

      // `rmi` values are the same as enum values
      builder.addParameter(imagesOfKind.name)
    }

    if (orphans) {
      builder.addParameter("--remove-orphans")
    }

    if (volumes) {
      builder.addParameter("--volumes")
    }

    // The timeout is only written when changed: withTimeout(30) adds "--timeout 30", while leaving
    // the default omits the flag entirely.
    if (timeout != AbstractDockerComposeCmdCliBuilder.DEFAULT_TIMEOUT_SECONDS) {
      builder.addParameter("--timeout")
      builder.addParameter(timeout.toString())
    }

    return builder
  }

  @JvmOverloads
  fun withRemoveVolumes(volumes: Boolean = true): DockerComposeDownCliBuilder {
    this.volumes = volumes
    return this
  }

  @JvmOverloads
  fun withRemoveOrphans(orphans: Boolean = true): DockerComposeDownCliBuilder {
    this.orphans = orphans
    return this
  }

  fun withRemoveImages(kind: ImageKind): DockerComposeDownCliBuilder {
    this.imagesOfKind = kind
    return this
  }

  fun withTimeout(timeout: Int): DockerComposeDownCliBuilder {
    this.timeout = timeout
    return this
  }

  // Constant names are passed to the command line as they are,
  // so they must match the `--rmi` values of docker-compose
  enum class ImageKind {
    none, local, all
  }
}
