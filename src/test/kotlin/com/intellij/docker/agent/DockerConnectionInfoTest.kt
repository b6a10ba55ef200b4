package com.intellij.docker.agent

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DockerConnectionInfoTest {
  @Test
  fun `the default connection, the engine options' host and certificates, and the docker CLI's environment`() {
    // The tests' engine comes from DOCKER_HOST (without TLS).
    assertEquals(DockerConnectionInfo(System.getenv("DOCKER_HOST"), null), loadDockerConnectionDefaults())
    // DOCKER_OPTS: the last host option wins, a listen-on-all host is dialed on loopback, a certificate gives its folder.
    assertEquals(DockerConnectionInfo("tcp://127.0.0.1:2375", "/etc/docker"),
                 parseInitVar("--userns-remap=default -H unix:///var/run/docker.sock --host=tcp://0.0.0.0:2375 --tlscert \"/etc/docker/cert.pem\" --tlskey /etc/docker/key.pem"))
    // A relative certificate path gives no certificates folder.
    assertEquals(DockerConnectionInfo("unix:///run/docker.sock", null), parseInitVar("--tlscert=cert.pem --host unix:///run/docker.sock"))
    // Without a host option there is no connection, even when a certificate is given.
    assertNull(parseInitVar("--tlscert /etc/docker/cert.pem"))

    assertEquals(mapOf("DOCKER_HOST" to "tcp://engine:2376", "DOCKER_TLS_VERIFY" to "1", "DOCKER_CERT_PATH" to "/certs"),
                 DockerConnectionInfo("https://engine:2376", "/certs").createEnvVars())
    // The https scheme becomes tcp plus DOCKER_TLS_VERIFY. A blank certificate path counts as
    // none, so only DOCKER_HOST is set.
    assertEquals(mapOf("DOCKER_HOST" to "unix:///run/docker.sock"), DockerConnectionInfo("unix:///run/docker.sock", " ").createEnvVars())
  }
}
