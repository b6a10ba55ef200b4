/*
 * Connects the agent to a Docker daemon in two passes. A probing client at API 1.24 pings the
 * daemon and reads its API version. If the daemon rejects it, the minimum version is taken from
 * the rejection message, and `use` closes the probe either way. The version, capped at the
 * docker-java limit, is used to build a second client. That client must answer a ping before it is
 * stored on impl and the connected flag is set.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.DockerException
import com.github.dockerjava.core.RemoteApiVersion
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.execOnIO
import java.io.IOException
import java.io.UncheckedIOException
import java.net.ConnectException

/**
 * Connect routine run as an API task: negotiates an API version with a throwaway client, then
 * installs a client built for that version on impl.
 */
internal class ConnectComputation(
  private val impl: DockerAgentImpl,
  private val config: DockerAgentConfig,
  private val authProviderCreator: DockerAuthProvider.Creator,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    // This is only the probing version; a successful probe replaces it with the daemon's reported
    // or minimum version.
    var remoteApiVersion = RemoteApiVersion.VERSION_1_24
    try {
      impl.buildClient(config, remoteApiVersion, authProviderCreator).use { clientExtWithOldVersion ->
        val dockerClient = clientExtWithOldVersion.dockerClient
        val apiVersion = try {
          dockerClient.pingCmd().execOnIO()
          @Suppress("DEPRECATION")
          dockerClient.versionCmd().execOnIO().apiVersion
        }
        catch (e: DockerException) {
          // the daemon may reject the old version but report the minimum one it accepts
          e.message?.let {
            // If the message yields no version, the original DockerException is rethrown.
            DockerAgentImpl.parseMinimumApiVersion(it)
          } ?: throw e
        }

        remoteApiVersion = RemoteApiVersion.parseConfig(apiVersion)
        // Any version at or above the cap is set to the cap, so a newer daemon is addressed at the
        // highest version docker-java handles.
        if (remoteApiVersion.isGreaterOrEqual(DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED)) { //dockerJava does not support newer API versions
          remoteApiVersion = DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED
        }
      }
    }
    catch (e: ConnectException) {
      DockerAgentImpl.myLogger.debug(e.message, e)
      throw impl.userFriendlyConnectException(config)
    }
    catch (e: UnsatisfiedLinkError) {
      // These errors count as a failed connection only on Windows; on other platforms they
      // propagate unchanged.
      if (Platform.isWindows()) {
        DockerAgentImpl.myLogger.debug(e.message, e)
        throw impl.userFriendlyConnectException(config)
      }
      throw e
    }
    catch (e: NoClassDefFoundError) {
      if (Platform.isWindows()) {
        DockerAgentImpl.myLogger.debug(e.message, e)
        throw impl.userFriendlyConnectException(config)
      }
      throw e
    }
    catch (e: UncheckedIOException) {
      impl.rethrowUserFriendlyIfPossible(e.cause as IOException, config)
    }
    catch (e: IOException) {
      throw ApiTaskException(e)
    }
    catch (e: RuntimeException) {
      val cause = e.cause
      // A RuntimeException wrapping an IOException gets the same user-friendly handling; any other
      // cause rethrows e itself.
      if (cause is IOException) {
        impl.rethrowUserFriendlyIfPossible(cause, config)
      }
      throw e
    }

    val client = impl.buildClient(config, remoteApiVersion, authProviderCreator)
    val dc = client.dockerClient
    // The ping checks that the negotiated version works before the client is published.
    dc.pingCmd().execOnIO()
    // The client is stored before the flag is set, so the flag is true only once a client is in
    // place.
    impl.myClient = client
    impl.myIsConnected = true
  }
}
