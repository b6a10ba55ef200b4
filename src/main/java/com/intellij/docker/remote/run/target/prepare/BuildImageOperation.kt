/*
 * Builds a Docker image from the target's build settings, then finds the resulting image so the
 * shared prepare flow can introspect it. prepareChannel prints status lines and starts an
 * asynchronous build. The build config comes from the target's Dockerfile, context folder, build
 * args, CLI options and tag. When the output stream ends, onChannelFinished gets the aux details
 * collected from it and tries up to three lookups in turn. The companion helpers turn free-text
 * settings into argument arrays and NAME=VALUE pairs into environment variables.
 */
package com.intellij.docker.remote.run.target.prepare

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.progress.DockerResponseItem.AuxDetail
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.resolveFile
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.text.nullize
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

internal class BuildImageOperation(
  private val project: Project,
  private val target: DockerTargetEnvironmentConfiguration,
  docker: RemoteDockerRuntime,
  ttySink: TtySink,
) : PrepareImageOperation(docker, ttySink) {

  override fun prepareChannel(): CompletableFuture<BlockingQueue<ByteArray>> {
    println(message("BuildImageOperation.connected"))
    println(message("BuildImageOperation.waiting.for.build.operation"))
    return docker.asyncBuildImage(createDeploymentConfig())
  }

  /**
   * The first lookup that finds an image wins, and a miss falls through to the next one. Null
   * comes back only when every lookup misses or is skipped.
   */
  override fun onChannelFinished(auxDetails: List<AuxDetail>): DockerAgentImage? {
    println(message("BuildImageOperation.build.completed"))
    println("")

    // Look up the image by the last reported tag, then by the last digest, then by the configured tag
    auxDetails
      .mapNotNull { it.tag?.takeIf { tag -> tag.isNotEmpty() } }
      .lastOrNull()
      ?.let {
        val image = docker.findImageByNameOrId(it)
        if (image != null) return image
      }

    auxDetails
      .mapNotNull { it.digest?.takeIf { digest -> digest.isNotEmpty() } }
      .lastOrNull()
      ?.let {
        val image = docker.findImageByIdPrefix(it)
        if (image != null) return image
      }

    // A null or blank configured tag skips this last lookup, so the method returns null.
    return target.values.buildImageConfig.builtImageTag.nullize(true)?.let { docker.findImageByNameOrId(it) }
  }

  /**
   * A Dockerfile path that does not resolve makes error throw IllegalStateException, but a context
   * folder that does not resolve is passed on as null. The tag array holds at most one entry and
   * is empty when the configured tag is blank.
   */
  private fun createDeploymentConfig(): DockerAgentDeploymentConfig =
    DockerDeploymentConfig.FromFile(
      dockerFile = project.resolveFile(target.values.buildImageConfig.dockerFile) ?: error("Cannot file file for build"),
      buildArgs = toParametersList(value = target.values.buildImageConfig.buildArgs)?.map { it.toDockerEnvVar() }?.toTypedArray(),
      buildOptions = toParametersList(value = target.values.buildImageConfig.buildCliOptions),
      contextFolder = project.resolveFile(target.values.buildImageConfig.contextFolder),
      // An image id is not used as an additional tag
      tag = target.values.buildImageConfig.builtImageTag
        .nullize(true)
        ?.let { if (it.startsWith("sha256:")) null else it }
        ?.let { arrayOf(it) }
        ?: arrayOf(),
    )

  companion object {
    // A null or blank setting yields null rather than an empty array, so buildArgs and
    // buildOptions reach the config as null. Otherwise the text is split by
    // ParametersListUtil.parseToArray.
    private fun toParametersList(value: String?): Array<String>? = value.nullize(true)?.let(ParametersListUtil::parseToArray)

    private fun String.toDockerEnvVar(): DockerEnvVar {
      // Splits at the first '=' only, so "FOO=a=b" gives name FOO and value "a=b". "FOO" with no
      // '=' gives name FOO and value "".
      val name = substringBefore('=', this)
      val value = substringAfter('=', "")
      return DockerEnvVarImpl(name, value)
    }
  }
}
