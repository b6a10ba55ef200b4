/*
 * Forwards the progress items of image pulls and pushes to a progress callback, and turns a pull
 * config into a running pull. An item flagged as an error is passed on, then becomes onError with
 * the reference in front of its message. Callers wait through waitForCompletion. AuthConfigEx
 * copies the agent's username, password and registry address into docker-java's credentials type.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.DockerClientException
import com.github.dockerjava.api.model.AuthConfig
import com.github.dockerjava.api.model.PullResponseItem
import com.github.dockerjava.api.model.PushResponseItem
import com.github.dockerjava.api.model.ResponseItem
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerAuthConfig
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.progress.DockerResponseItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands the messages of a pull or push of [reference] to [callback]. The engine reports a failure in the middle of
 * the stream as an item; it fails the process like a failed request does.
 */
internal abstract class OngoingProcessResultCallbackBase<T : ResponseItem>(
  private val callback: DockerAgentProgressCallback,
  private val reference: String,
) : AgentResultCallbackTemplate<OngoingProcessResultCallbackBase<T>, T>(), OngoingProcess {

  override fun onNext(item: T) {
    // The item is forwarded before the error check, so the failing message itself also reaches the
    // callback.
    callback.step(DockerResponseItem.fromAgentItem(item).build())
    if (item.isErrorIndicated) {
      onError(DockerClientException("$reference: ${item.errorDetail?.message ?: item.error}"))
    }
  }

  override suspend fun waitForCompletion() {
    // The wait runs on Dispatchers.IO, so a suspended caller does not hold its own dispatcher's
    // thread while the transfer goes on.
    withContext(Dispatchers.IO) { awaitCompletion() }
  }
}

internal class PullImageResultCallbackImpl(callback: DockerAgentProgressCallback, reference: String)
  : OngoingProcessResultCallbackBase<PullResponseItem>(callback, reference)

internal class PushImageResultCallbackImpl(callback: DockerAgentProgressCallback, qualifiedTag: String)
  : OngoingProcessResultCallbackBase<PushResponseItem>(callback, qualifiedTag)

internal fun DockerAgentImpl.pullImageOnIo(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): PullImageResultCallbackImpl =
  preparePullImageCmd(this, config).exec(PullImageResultCallbackImpl(callback, config.getQualifiedTag()))

/** The agent's credentials in docker-java's form. */
internal class AuthConfigEx(config: DockerAuthConfig) : AuthConfig() {
  init {
    withUsername(config.username)
    withPassword(config.password)
    withRegistryAddress(config.registryAddress)
  }
}
