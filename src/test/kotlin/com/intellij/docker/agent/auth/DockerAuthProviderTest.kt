/*
 * Checks that DockerAuthProvider.Default reads config.json from a docker config folder and asks
 * the helpers it names for credentials. It also checks that an agent connected with such a
 * provider hands them to docker-java's client config. The agent part reads that config by
 * reflection, since it is a private field of the client.
 */
package com.intellij.docker.agent.auth

import com.github.dockerjava.core.DockerClientConfig
import com.intellij.docker.agent.REGISTRY
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.testCli
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Registry credentials from the `docker-credential-agenttest` helper (test resources) of a docker config folder. */
class DockerAuthProviderTest {
  @Test
  fun `reads credentials through credHelpers and credsStore and hands them to docker-java's auth`() = runBlocking<Unit> {
    val folder = Files.createTempDirectory("agent-docker-config").toFile()
    // Both credsStore and the credHelpers entry for REGISTRY name the agenttest helper. The
    // non-string entry for other.example doesn't show in the host list.
    folder.resolve("config.json").writeText("""{"credsStore": "agenttest", "credHelpers": {"$REGISTRY": "agenttest", "other.example": 1}}""")
    val provider = DockerAuthProvider.Default(testCli, folder.path)
    // REGISTRY comes from credHelpers and token.example only through the store, in this order.
    assertEquals(listOf(REGISTRY, "token.example"), provider.listAllSupportedHosts())
    assertEquals("s3cret", provider.getAuthConfig(REGISTRY)!!.password)
    // Through the store: a "<token>" user's secret is an identity token.
    assertEquals("id-token", provider.getAuthConfig("token.example")!!.identitytoken)
    assertNull(provider.getAuthConfig("unknown.example"))
    // A folder without config.json gives null rather than an error.
    assertNull(DockerAuthProvider.Default(testCli, folder.resolve("missing").path).getAuthConfig(REGISTRY))

    val agent = connectTestAgent { DockerAuthProvider.Default(testCli, folder.path) }
    val config = agent.dockerClient.javaClass.getDeclaredField("dockerClientConfig").apply { isAccessible = true }.get(agent.dockerClient) as DockerClientConfig
    // An image reference on REGISTRY resolves to that registry's entry, whose user is "agent".
    val auth = config.effectiveAuthConfig("$REGISTRY/agent-test-a13:1")
    assertEquals(REGISTRY to "agent", auth.registryAddress to auth.username)
    // The client config holds exactly the hosts the provider lists.
    assertEquals(setOf(REGISTRY, "token.example"), config.authConfigurations.configs.keys)
    // The agent is disconnected before its config folder is deleted.
    agent.disconnect()
    folder.deleteRecursively()
  }
}
