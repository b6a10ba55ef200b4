package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

object DockerUtils {
  /** The Docker server of this machine: its connection configuration. */
  class LocalServer(val configuration: DockerAgentConfig)

  /** The engine that DOCKER_HOST names, else the default socket where it exists; null when there is none. */
  @JvmStatic
  fun getDockerLocalServer(): LocalServer? {
    val host = DockerCloudType.getInstance().createDefaultConfiguration().apiUrl
    val uri = URI(host)
    if (uri.scheme == "unix" && !Files.exists(Path.of(uri.path))) return null
    return LocalServer(DockerAgentConfig(host))
  }

  /** The Docker servers the user configured. */
  @JvmStatic
  fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())

  /** A server, not yet configured, on the engine a new configuration talks to. */
  @JvmStatic
  fun createDefaultDockerServer(): RemoteServer<DockerCloudConfiguration> =
    RemoteServerImpl("Docker", DockerCloudType.getInstance(), DockerCloudType.getInstance().createDefaultConfiguration())

  /** Connects an agent to the server for the block only, with this machine's docker CLI and credential helpers. */
  @OptIn(DelicateCoroutinesApi::class)
  suspend fun <T> onTemporaryAgentConnection(configuration: DockerAgentConfig, block: suspend DockerAgent.() -> T): T {
    // A scope of the agent's own rather than a shared one. With SupervisorJob, one failed child
    // does not cancel the others.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val agent = DockerAgentImpl(scope)
    try {
      val cliFacade = LocalDockerCliFacade()
      // Credentials come through the local docker CLI, using the config path the agent passes in.
      agent.connect(configuration, cliFacade) { configPath -> DockerAuthProvider.Default(cliFacade, configPath) }
      return agent.block()
    }
    finally {
      // Runs even when connect or the block throws.
      agent.disconnect()
    }
  }

  /** A Boolean delegate, safe across threads, that hands each value set to [onChange]. */
  fun atomicObservableProperty(initial: Boolean, onChange: (Boolean) -> Unit): kotlin.properties.ReadWriteProperty<Any?, Boolean> =
    object : kotlin.properties.ReadWriteProperty<Any?, Boolean> {
      private val value = java.util.concurrent.atomic.AtomicBoolean(initial)
      override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): Boolean = value.get()
      override fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: Boolean) {
        this.value.set(value)
        // Called on every set, even when the value is unchanged, on the setting thread, after
        // getValue already returns the new value.
        onChange(value)
      }
    }
}
