/*
 * Checks the Docker Hub registry model against DockerHubStandIn, a local HTTPS server answering
 * from the RegistryData given to it. The test is skipped unless jdk.net.hosts.file is set, since
 * only then does the hub's host name reach the local server. registerHostServices makes the client
 * trust the server's certificate and connect directly. One run covers a credential check, the
 * namespace tree with a listing limit of one, and the error for a wrong password.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.registry.model.DockerRegistry.Userdata
import com.intellij.docker.agent.util.HttpRequestExecutor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.registry.DockerHubStandIn
import standin.registry.RegistryData

/** Runs in its own surefire execution, whose jdk.net.hosts.file points the hub's fixed host name at 127.0.0.1. */
class DockerHubRegistryTest {
  @Test
  fun `the hub is browsed through its login token, wrong credentials are reported`() = runBlocking {
    // assumeTrue marks the test as skipped, not failed, when the property is absent.
    assumeTrue(System.getProperty("jdk.net.hosts.file") != null, "needs the registry-services surefire execution")
    registerHostServices()
    // Two namespaces: the user's own, with two tags on app, and an organisation with one tag on
    // tools.
    val data = RegistryData("tester", "secret", mapOf("tester" to mapOf("app" to listOf("1.0", "latest")), "team" to mapOf("tools" to listOf("2"))))
    DockerHubStandIn(serverSslContext, data).use {
      val userdata = Userdata("tester", "secret")
      // limit = 1 is why app lists only 1.0 in the expected tree.
      val registry = dockerHubRegistry(HttpRequestExecutor(), userdata, limit = 1)
      registry.checkCredentials(userdata)
      // The user's namespace first, then the organisations; the limit bounds each listing.
      assertEquals(mapOf("tester" to mapOf("app" to listOf("1.0")), "team" to mapOf("tools" to listOf("2"))), registry.tree())

      val wrong = Userdata("tester", "wrong")
      // A fresh registry built with the wrong password fails its check with the message below.
      val failure = assertThrows<RuntimeException> { runBlocking { dockerHubRegistry(HttpRequestExecutor(), wrong).checkCredentials(wrong) } }
      assertEquals("Incorrect user name or password", failure.message)
    }
  }
}
