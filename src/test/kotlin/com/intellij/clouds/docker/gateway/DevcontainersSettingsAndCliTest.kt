/*
 * Checks three pieces that need no Docker engine: the dev containers advanced settings, the
 * classpath of the CLI module, and git authenticating through an askpass script. The classpath is
 * read twice, with and without a runtime repository property, and must differ between the two
 * reads. The git test starts a local HTTP server that first asks for Basic credentials and then
 * records the Authorization header git sends.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.build.devcontainersCliModuleClasspath
import com.intellij.clouds.docker.gateway.git.execGit
import com.intellij.docker.auth.SshGuiAuthService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/** The dev containers settings, the CLI module's classpath and git run with the askpass environment. */
class DevcontainersSettingsAndCliTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `settings are read from their registered defaults and written`() {
    // Registered defaults: fast clone is on and always using the latest backend is off.
    assertTrue(DevcontainersAdvancedSettings.useFastClone)
    assertFalse(DevcontainersAdvancedSettings.alwaysUseLatestBackend)
    DevcontainersAdvancedSettings.showConnectionNotificationOnTimeout = false
    assertFalse(DevcontainersAdvancedSettings.showConnectionNotificationOnTimeout)
    // Set back to true so later tests see it switched on.
    DevcontainersAdvancedSettings.showConnectionNotificationOnTimeout = true
  }

  @Test
  fun `the classpath comes from the module repository, else from the jars of the module's classes`() {
    val repository = dir.resolve("module-descriptors.properties")
    // The module maps to colon-separated jar paths, resolved against the repository file's folder.
    Files.writeString(repository, "intellij.clouds.docker.devcontainers.cli=lib/cli.jar:lib/agent.jar\n")
    // Cleared in the finally block so the second read finds no repository.
    System.setProperty("intellij.platform.runtime.repository.path", repository.toString())
    try {
      // The jars come back in the order they are listed.
      assertEquals(listOf(dir.resolve("lib/cli.jar"), dir.resolve("lib/agent.jar")), devcontainersCliModuleClasspath)
    }
    finally {
      System.clearProperty("intellij.platform.runtime.repository.path")
    }
    // Without a repository every marker class must load: the CLI's own Main is not on this classpath.
    val error = assertThrows<IllegalStateException> { devcontainersCliModuleClasspath }
    // The error names the class that could not be loaded.
    assertTrue("com.intellij.clouds.docker.devcontainers.cli.Main" in error.message!!, error.message)
    // The other failed attempts travel as suppressed exceptions.
    assertTrue(error.suppressed.isNotEmpty())
  }

  @Test
  fun `git asks the askpass program for the credentials`() {
    val askPass = dir.resolve("askpass.sh")
    // Git passes its prompt as the first argument: a prompt starting with "Username" gets dev, any
    // other prompt gets secret.
    Files.writeString(askPass, "#!/bin/sh\ncase \"\$1\" in Username*) echo dev;; *) echo secret;; esac\n")
    askPass.toFile().setExecutable(true)
    var authorization: String? = null
    // Port 0 lets the system pick a free port, read back below.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // Until a header arrives, each request gets 401 with a Basic challenge, which makes git run
    // the askpass script; afterwards the answer is 404, so git stops after it has sent the
    // credentials.
    server.createContext("/") { exchange ->
      exchange.requestHeaders.getFirst("Authorization")?.let { authorization = it }
      if (authorization == null) exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"git\"")
      exchange.sendResponseHeaders(if (authorization == null) 401 else 404, -1)
      exchange.close()
    }
    server.start()
    try {
      val url = "http://127.0.0.1:${server.address.port}/repo.git"
      val result = runBlocking {
        // An empty credential.helper clears the helper list, so git has to ask the askpass script.
        SshGuiAuthService(askPass.toString()).execGit(arrayOf("-c", "credential.helper=", "ls-remote", url), dir.toFile())
      }
      // The 404 makes git fail, which is expected here.
      assertNotEquals(0, result.exitCode)
      // Basic credentials are the base64 of "dev:secret".
      assertEquals("Basic " + Base64.getEncoder().encodeToString("dev:secret".toByteArray()), authorization)
    }
    finally {
      server.stop(0)
    }
  }
}
