package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.core.RemoteApiVersion
import com.github.dockerjava.transport.DockerHttpClient
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentContext.DockerClientExt

/**
 * A docker-java client for [config], over [httpClient] or, when it is null, over docker-java's own
 * HTTP client for the config's host.
 */
class DockerClientExtImpl(config: DockerClientConfig, httpClient: DockerHttpClient?) : DockerClientExt {
  /**
   * Closing this object closes the docker-java client and, with it, the HTTP client it was built
   * with.
   */
  override val dockerClient: DockerClient = DockerClientImpl.getInstance(
    config,
    httpClient ?: ZerodepDockerHttpClient.Builder().dockerHost(config.dockerHost).sslConfig(config.sslConfig).build())

  override fun close() {
    dockerClient.close()
  }

  companion object {
    /**
     * The config of [agentConfig]'s host at [remoteApiVersion] (docker-java's default version when
     * null); TLS is verified when a certificates folder is given.
     */
    fun buildClientConfig(agentConfig: DockerAgentConfig, remoteApiVersion: RemoteApiVersion?): DefaultDockerClientConfig {
      // The default builder also reads environment variables and system properties. The explicit
      // host and TLS settings below override those values.
      val builder = DefaultDockerClientConfig.createDefaultConfigBuilder()
        .withDockerHost(agentConfig.apiUrl)
        .withDockerTlsVerify(agentConfig.certificatesPath != null)
        .withDockerCertPath(agentConfig.certificatesPath)
      remoteApiVersion?.let { builder.withApiVersion(it) }
      return builder.build()
    }
  }
}
