/*
 * Runs DockerSocketToTcpForwarder against the engine at DOCKER_HOST. The forwarder listens on a
 * local TCP port and starts a process through the given factory for each connection it accepts.
 * docker-java clients then reach the engine through that port. Leaving use must close the port,
 * which the test checks by polling.
 */
package com.intellij.docker.agent

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient
import java.net.ConnectException
import java.net.Socket
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerSocketToTcpForwarderTest {
  /**
   * A docker-java client without TLS on the zerodep transport. The 20 second response timeout
   * bounds a call that gets no answer.
   */
  private fun client(host: String) = DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerHost(host).withDockerTlsVerify(false).build()
    .let { DockerClientImpl.getInstance(it, ZerodepDockerHttpClient.Builder().dockerHost(it.dockerHost).responseTimeout(Duration.ofSeconds(20)).build()) }

  @Test
  fun `docker system dial-stdio is reachable over tcp until closed, after a dial that failed too`() {
    val scope = CoroutineScope(Dispatchers.IO)
    // Records each argument list the forwarder asks to start, in order. Its size picks which
    // process fails, and its first entry shows the command used.
    val started = mutableListOf<List<String>>()
    // The first connection's process ends at once, as a dial that fails does.
    val forwarder = DockerSocketToTcpForwarder(scope) { args -> started += args; ProcessBuilder(if (started.size == 1) listOf("true") else args).start() }
    val info = forwarder.connectionInfo
    assertNull(info.certificatesPath)
    // The connection info is a plain URL without certificates. Its port is where every socket and
    // client below connects.
    val port = URI(info.apiUrl!!).port
    forwarder.use {
      // The first connection meets the process that exits at once. The read gets end of stream
      // (-1) rather than hanging, and the forwarder still accepts the clients after it.
      Socket("127.0.0.1", port).use { assertEquals(-1, it.getInputStream().read()) }
      // Two clients one after the other: each connection gets its own dial-stdio process.
      repeat(2) {
        client(info.apiUrl!!).use { docker ->
          docker.pingCmd().exec()
          // The API version through the forwarder equals that of a direct DOCKER_HOST client, so
          // both talk to the same engine.
          assertEquals(client(System.getenv("DOCKER_HOST")).versionCmd().exec().apiVersion, docker.versionCmd().exec().apiVersion)
        }
      }
    }
    // The factory was asked for docker system dial-stdio; the later connections ran those
    // arguments for real.
    assertEquals(listOf("docker", "system", "dial-stdio"), started.first())
    // The port closes once the accepting thread has left accept().
    assertTrue((1..50).any { Thread.sleep(100); runCatching { Socket("127.0.0.1", port).close() }.exceptionOrNull() is ConnectException })
    // The scope is cancelled only after the port was seen closed, so the close comes from use
    // alone.
    scope.cancel()
  }
}
