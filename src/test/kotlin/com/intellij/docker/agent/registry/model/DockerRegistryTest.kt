/*
 * Browses registries through the registry model: a real docker-registry process with htpasswd
 * basic auth, then GitlabStandIn and SpaceStandIn over HTTPS. The first test starts the registry
 * on a free port and fills it through the docker CLI with a private config directory. It then
 * expects the tree, a credential failure and a connection failure. The second test relies on
 * registerHostServices so the client trusts the servers' certificate, and compares the tree each
 * model builds from the RegistryData served.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.registry.model.DockerRegistry.Userdata
import com.intellij.docker.agent.util.HttpRequestExecutor
import java.net.ConnectException
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import standin.registry.GitlabStandIn
import standin.registry.RegistryData
import standin.registry.SpaceStandIn

class DockerRegistryTest {
  private val userdata = Userdata("tester", "secret")

  /**
   * --config in the temp dir keeps this login apart from the user's own docker credentials; output
   * is appended to docker.log, and a non-zero exit fails with the command line as the message.
   */
  private fun docker(dir: Path, vararg args: String) =
    assertEquals(0, ProcessBuilder("docker", "--config", "$dir", *args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("docker.log").toFile())).start().waitFor(), args.joinToString(" "))

  @Test
  fun `a V2 registry with basic auth is browsed, wrong credentials and an unreachable registry are reported`(@TempDir dir: Path) = runBlocking<Unit> {
    // Binding port 0 yields a free port number, which is released for the registry to bind.
    val port = ServerSocket(0).use { it.localPort }
    // The basic-auth file handed to the registry, which must accept the tester login used below.
    val htpasswd = Path.of(javaClass.getResource("/registry/htpasswd")!!.toURI())
    val config = dir.resolve("config.yml").apply {
      writeText("version: 0.1\nstorage: {filesystem: {rootdirectory: $dir/data}}\nhttp: {addr: 127.0.0.1:$port}\n" +
                "auth: {htpasswd: {realm: test, path: $htpasswd}}\n")
    }
    val registryProcess = ProcessBuilder("docker-registry", "serve", "$config").redirectErrorStream(true)
      .redirectOutput(dir.resolve("registry.log").toFile()).start()
    try {
      // Polls up to 50 times with 200 ms pauses, about ten seconds; once a connect succeeds, the
      // remaining rounds return without sleeping.
      repeat(50) { if (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(200) }
      val image = "127.0.0.1:$port/team/busybox:1.0"
      docker(dir, "login", "127.0.0.1:$port", "-u", userdata.username, "-p", userdata.password)
      docker(dir, "tag", "busybox:latest", image)
      docker(dir, "push", image)
      // Only the local tag is removed; the pushed image stays in the registry for the model to
      // list.
      docker(dir, "rmi", image)

      val address = "http://127.0.0.1:$port"
      val registry = dockerV2Registry(address, HttpRequestExecutor(), userdata)
      registry.checkCredentials(userdata)
      // The namespace label is the registry's host and port, and the repository name keeps its
      // path.
      assertEquals(mapOf("127.0.0.1:$port" to mapOf("team/busybox" to listOf("1.0"))), registry.tree())

      val wrong = Userdata("tester", "wrong")
      val failure = assertThrows<RuntimeException> { runBlocking { dockerV2Registry(address, HttpRequestExecutor(), wrong).checkCredentials(wrong) } }
      assertEquals("Incorrect user name or password", failure.message)
      // Port 1 is expected to refuse the connection, and the ConnectException comes out of
      // checkCredentials as it is.
      assertThrows<ConnectException> { runBlocking { dockerV2Registry("http://127.0.0.1:1", HttpRequestExecutor(), userdata).checkCredentials(userdata) } }
    }
    finally {
      // Stops the registry even when an assertion fails.
      registryProcess.destroy()
    }
  }

  @Test
  fun `GitLab and the hosted service are browsed over HTTPS at the address the user entered`() = runBlocking {
    registerHostServices()
    val projects = RegistryData("tester", "secret", mapOf("Tester/App" to mapOf("web" to listOf("1.0", "latest")), "team/tools" to mapOf("cli" to listOf("2"))))
    GitlabStandIn(serverSslContext, projects).use { gitlab ->
      val registry = gitlabRegistry("127.0.0.1:${gitlab.port}", HttpRequestExecutor(), userdata)
      registry.checkCredentials(userdata)
      // The label puts registry. in front of the entered host and port.
      assertEquals("registry.127.0.0.1:${gitlab.port}", registry.label)
      // Namespaces are the project paths in lower case, while repository names keep the project's
      // case with the image name appended.
      assertEquals(mapOf("tester/app" to mapOf("Tester/App/web" to listOf("1.0", "latest")), "team/tools" to mapOf("team/tools/cli" to listOf("2"))),
                   registry.tree())
    }
    val packages = RegistryData("tester", "token", mapOf("abc/images" to mapOf("busybox" to listOf("1.0")), "abc/tools" to mapOf("cli" to listOf("2", "3"))))
    SpaceStandIn(serverSslContext, packages).use { space ->
      val registry = spaceRegistry("https://127.0.0.1:${space.port}", HttpRequestExecutor(), Userdata("tester", "token"))
      registry.checkCredentials(Userdata("tester", "token"))
      // Only container packages are namespaces, named after the project key in lower case.
      assertEquals(mapOf("abc/images" to mapOf("busybox" to listOf("1.0")), "abc/tools" to mapOf("cli" to listOf("2", "3"))), registry.tree())
    }
  }
}
