/*
 * Integration tests that build dev containers from git repositories served by git daemon, against
 * a live Docker engine. With the PER_CLASS lifecycle, @BeforeAll and @AfterAll can be instance
 * methods, so start runs once: it runs the server script, keeps the base URL the script prints and
 * connects the agent. Every container made through build is recorded in built, so stop can delete
 * it, its sources volumes and the sample image before disconnecting. Some tests only extract
 * models; the others build a container and exec into it as user "dev".
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.GitData
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.example.devcontainerFromGit
import com.intellij.docker.example.extractModels
import com.intellij.docker.example.readGitConfig
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/**
 * Dev containers from the repositories of src/test/resources/devcontainer-git, which
 * scripts/git-server.sh serves with git daemon on the engine's bridge address.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DevcontainerFromGitTest {
  private lateinit var agent: DockerAgentImpl
  /**
   * The last line the server script prints on stdout; repository URLs are formed as
   * "$base/<name>.git".
   */
  private lateinit var base: String
  /**
   * Filled only by build, and emptied by nothing: stop walks it once after all tests.
   */
  private val built = mutableListOf<Devcontainer>()

  @BeforeAll
  fun start() {
    // Stderr goes to the test output, so only stdout is read for the base URL.
    val server = ProcessBuilder("scripts/git-server.sh").redirectError(ProcessBuilder.Redirect.INHERIT).start()
    // readLines blocks until the script closes stdout; last() throws if the script printed
    // nothing, which fails every test.
    base = server.inputReader().readLines().last()
    // A non-zero exit fails the class before any agent connection is made.
    assertEquals(0, server.waitFor())
    agent = connectTestAgent()
  }

  @AfterAll
  fun stop() = runBlocking {
    built.forEach { devcontainer ->
      val info = devcontainer.agentContainer.info?.inspection
      devcontainer.delete()
      // Only volumes with the sources prefix are removed; runCatching keeps one failed removal
      // from stopping the cleanup of the rest.
      info?.mounts?.mapNotNull { it.name }?.filter { it.startsWith("jb_devcontainer_sources_") }?.forEach { runCatching { agent.removeVolume(it).get() } }
    }
    // The image built for the model named "sample"; the second model runs the git image itself.
    runCatching { agent.dockerClient.removeImageCmd("jb-devcontainer-sample").exec() }
    agent.disconnect()
  }

  private fun build(gitData: GitData, localModel: Path? = null) = runBlocking {
    // also appends only after a successful build; a build that throws leaves nothing in built.
    devcontainerFromGit(agent, gitData, localModel).also { built += it }
  }

  private fun Devcontainer.exec(vararg command: String) = runBlocking {
    agentContainer.execCommand(*command, user = "dev").await()
  }

  @Test
  fun `lists the devcontainer json files of a repository, each parsed`() = runBlocking {
    // Keys are the paths of the devcontainer.json files inside the repository, and each value is a
    // Result, so one unparsable file does not hide the others.
    val models = extractModels(agent, GitData("$base/sample.git", "main"))
    assertEquals(setOf(".devcontainer/devcontainer.json", ".devcontainer/second/devcontainer.json"), models.keys)
    val sample = models.getValue(".devcontainer/devcontainer.json").getOrThrow()
    assertEquals("sample", sample.model.name)
    assertEquals("", sample.remoteContextDir)
    assertEquals("local/devcontainer-git:latest", models.getValue(".devcontainer/second/devcontainer.json").getOrThrow().model.image)
  }

  @Test
  fun `extraction fails for a missing branch and for a repository without devcontainer json`() = runBlocking {
    assertThrows<RuntimeException> { extractModels(agent, GitData("$base/sample.git", "no-such-branch")) }
    assertThrows<DockerDevcontainerModelExtractor.ModelNotFoundException> { extractModels(agent, GitData("$base/plain.git", "main")) }
    // Without this, runBlocking would return the exception from the last assertThrows, and JUnit
    // only runs test methods that return void.
    Unit
  }

  @Test
  fun `a compose file with an environment list and a string command gives its files and build contexts`() = runBlocking {
    // single() asserts that the repository holds exactly one model, and the !! asserts that it is
    // compose based.
    val compose = extractModels(agent, GitData("$base/compose-forms.git", "main")).values.single().getOrThrow().composeData!!
    assertEquals(listOf("compose.yaml"), compose.files)
    assertEquals(mapOf("app" to "app"), compose.serviceToContextDir)
  }

  @Test
  fun `devcontainer json of the repository builds from the context in the sources volume, github folder kept`() {
    // The third argument picks which devcontainer.json of the repository is built.
    val devcontainer = build(GitData("$base/sample.git", "main", ".devcontainer/devcontainer.json"))
    assertEquals("/workspaces/sample", devcontainer.workspacePath)
    // Blank lines are dropped so trailing newlines in the output do not change the list.
    assertEquals(listOf("the .github folder reached the build context"), devcontainer.exec("cat", "/etc/sample-marker").stdOut.filter { it.isNotBlank() })
    assertEquals(0, devcontainer.exec("test", "-f", "/workspaces/sample/README.md").exitCode)
  }

  @Test
  fun `local devcontainer json with sources from git gets the portable git config and owns the repository`() {
    val config = runBlocking { readGitConfig(Path.of("src/test/resources/devcontainer-gitconfig")) }
    val local = Path.of("src/test/resources/devcontainer-git/sample/.devcontainer/second/devcontainer.json")
    // The model comes from the local file while the sources are still cloned from the repository.
    val devcontainer = build(GitData("$base/sample.git", "main", gitConfig = config), local)
    val global = devcontainer.exec("git", "config", "--global", "--list").stdOut.filter { it.isNotBlank() }
    // The entries of the config file come first, in file order, and safe.directory for the
    // workspace comes last.
    assertEquals(listOf("user.name=Dev Tester", "user.email=dev@tests.invalid", "pull.rebase=true", "alias.co=checkout",
                        "alias.st=status --short", "safe.directory=/workspaces/sample"), global)
    // %U prints the owner's name, so this checks that the clone belongs to dev and not to root.
    assertEquals(listOf("dev"), devcontainer.exec("stat", "-c", "%U", "/workspaces/sample/.git/config").stdOut.filter { it.isNotBlank() })
    val status = devcontainer.exec("git", "-C", "/workspaces/sample", "status", "--short", "--branch")
    assertEquals(0, status.exitCode)
    // "...origin/main" shows that the branch tracks the remote it was cloned from.
    assertTrue(status.stdOut.first().startsWith("## main...origin/main"))
  }
}
