/*
 * Tests the SSH connection configurator against a local sshd that a script starts before all
 * tests. The agent, the docker CLI and the compose CLI must reach the engine through it. A command
 * line of another tool must run remotely by file name in its working directory without the local
 * environment. A key the host refuses must end configuration with the ssh client's message. The
 * script's last output line gives user@host:port and a key path, which are kept in companion
 * fields. configFor registers an SshConfig for that host and links it by id to a cloud
 * configuration.
 */
package com.intellij.docker.ssh

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.testCli
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.IOException
import java.nio.file.Path

/** The configurator against the sshd that scripts/sshd.sh starts on 127.0.0.1, whose user reaches the engine. */
class DockerSshConnectionConfiguratorTest {
  private val configurator = DockerSshConnectionConfigurator()

  @Test
  fun `the agent, the docker CLI and the compose CLI reach the engine over SSH`() = runBlocking<Unit> {
    val config = configFor(key)
    val agent = DockerAgentImpl(CoroutineScope(SupervisorJob()))
    // Connects the agent over the connection the configurator builds, using the local test CLI for
    // authentication.
    agent.connect(configurator.configureConnection(config), testCli) { DockerAuthProvider.Default(testCli, it) }
    try {
      // The image list must contain busybox:latest. Listing containers only has to succeed.
      assertTrue(agent.obtainImages().getOrThrow().any { "busybox:latest" in it.imageRepoTags })
      agent.obtainContainers().getOrThrow()
    }
    finally {
      agent.disconnect()
    }
    // The docker CLI over SSH must report the same version as the local test CLI.
    assertEquals(testCli.docker().version(), configurator.dockerCliCreator(config).version())
    assertTrue(configurator.dockerComposeCliCreator(config).run("version") { it.joinToString() }.contains("Docker Compose"))
  }

  @Test
  fun `a command line of another tool runs on the SSH host by its file name, in its folder, without the local environment`() = runBlocking<Unit> {
    // Only the file name sh is used on the host. $( is not a Kotlin template, and ${'$'} keeps
    // $LOCAL_ONLY for the remote shell, so the expected output is the user, /tmp and empty
    // brackets.
    val commandLine = GeneralCommandLine("/no/such/folder/sh", "-c", "echo \"$(id -un) $(pwd) [${'$'}LOCAL_ONLY]\"")
      .withWorkDirectory("/tmp").withEnvironment(mapOf("LOCAL_ONLY" to "x"))
    val process = configurator.cliProcessCreator(configFor(key), commandLine)
    assertEquals("$user /tmp []", process.inputStream.bufferedReader().readText().trim())
    assertEquals(0, process.waitFor())
  }

  @Test
  fun `a key the host refuses ends the configuration with the ssh client's message`(@TempDir dir: Path) {
    val refused = dir.resolve("refused").toString()
    // A fresh key with no passphrase that the host's authorized keys do not list.
    assertEquals(0, ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", refused).start().waitFor())
    val e = assertThrows<IOException> { runBlocking { configurator.configureConnection(configFor(refused)) } }
    // The message joins user, host and port with the ssh client's own refusal text.
    assertEquals("Cannot connect to $user@127.0.0.1:$port over SSH: $user@127.0.0.1: Permission denied (publickey).", e.message)
  }

  private fun configFor(keyPath: String): DockerCloudConfiguration {
    val sshConfig = SshConfig(host = "127.0.0.1", port = port, username = user, keyPath = keyPath)
    // Each call adds another config to the global list.
    SshConfigManager.getInstance(null).configs += sshConfig
    // contributedData links the cloud configuration to the SshConfig through its id.
    return DockerCloudConfiguration("ssh://$user@127.0.0.1:$port").apply { contributedData = mutableMapOf("DockerSshConnectionConfigurator.SshConfigId" to sshConfig.id) }
  }

  companion object {
    private lateinit var user: String
    private var port = 0
    private lateinit var key: String

    @BeforeAll
    @JvmStatic
    fun startSshd() {
      val process = ProcessBuilder("scripts/sshd.sh").redirectError(ProcessBuilder.Redirect.INHERIT).start()
      // The last output line is split on a space into target and key file. Destructuring needs at
      // least two parts.
      val (target, keyFile) = process.inputStream.bufferedReader().readLines().last().split(' ')
      assertEquals(0, process.waitFor())
      user = target.substringBefore('@')
      // The port is the text after the last colon of user@host:port.
      port = target.substringAfterLast(':').toInt()
      key = keyFile
    }
  }
}
