/*
 * Builds an image from a deployment config and turns docker-java's callback-based build into a
 * suspend call. It fails at once when the agent is not connected. Otherwise it suspends until
 * BuildCallback resumes it with a pair of strings, which becomes the builder result. Cancelling
 * the coroutine closes the callback.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import kotlinx.coroutines.suspendCancellableCoroutine
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Obsolete
class DockerDefaultImageBuilder(private val config: DockerAgentDeploymentConfig,
                                private val agent: DockerAgent) : DockerImageBuilder<DockerImageBuilderResult> {
  private val client: DockerClient = agent.dockerClient
  private val ttySink = TtySink.NULL
  override suspend fun build(): DockerImageBuilderResult {
    if (!agent.isConnected) {
      throw ApiTaskException(DockerAgentBundle.message("DockerDefaultImageBuilder.not.connected.to.docker"))
    }
    return suspendCancellableCoroutine<Pair<String, String>> { continuation ->
      val buildCallback = BuildCallback(continuation, ttySink)
      // This is registered before the build starts, so a cancellation that arrives while the
      // command is still being set up still closes the callback.
      continuation.invokeOnCancellation {
        buildCallback.close()
      }
      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerDefaultImageBuilder.building.image"), TtySink.Colors.BLUE)
      // The command is only started here; the coroutine resumes when BuildCallback completes the
      // continuation.
      BuildImageCmdWithCleanup.forConfig(client, config).apply { withTtySink(ttySink) }.execBuildImage(buildCallback)
    }.let { DockerImageBuilderResult(it.first, it.second) }
  }
}
