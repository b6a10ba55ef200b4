package com.intellij.docker.example

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.cli.LocalCli
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import com.intellij.docker.agent.devcontainers.DockerDevcontainerModelExtractor
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.buildStrategy.GitCloneSourcesProvider
import com.intellij.docker.agent.devcontainers.remoteUser
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import java.nio.file.Path
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** The image scripts/git-server.sh makes: git and a shell on the busybox base, with a user `dev`. */
internal const val GIT_IMAGE = "local/devcontainer-git:latest"

/**
 * Connects the agent and runs [block] with a TTY pipe as the job's printer, shown on stdout as the
 * host's terminal; a failure is printed as the host's error message.
 */
private fun withGitTerminal(block: suspend (DockerAgent) -> Unit) = runBlocking {
  val agent = connectAgent()
  val pipe = DockerTerminalPipe.WithTty(CoroutineScope(SupervisorJob() + Dispatchers.Default))
  val output = thread(isDaemon = true) { pipe.terminalOutput.copyTo(System.out) }
  try {
    withContext(pipe) { block(agent) }
  }
  catch (e: Exception) {
    pipe.printError("error: ${e.message}")
  }
  finally {
    pipe.close()
    output.join(5000)
    agent.disconnect()
  }
}

/** Lists the devcontainer.json files of the repository's branch, as the host's "from git" dialog does. */
internal suspend fun extractModels(agent: DockerAgent, gitData: DevcontainerBuildStrategy.GitData) =
  DockerDevcontainerModelExtractor(agent, gitData, System.getenv(), LocalCli("git")).extract()

/**
 * `devcontainer-extract <git url> [branch]`: the devcontainer.json files of the repository (a
 * sparse checkout of depth 1 on this machine), each with its model or the error that parsing gave.
 */
fun devcontainerExtractExample(args: List<String>) = withGitTerminal { agent ->
  val url = args.firstOrNull() ?: error("usage: devcontainer-extract <git url> [branch]")
  val models = try {
    extractModels(agent, DevcontainerBuildStrategy.GitData(url, args.getOrElse(1) { "main" }))
  }
  catch (e: DockerDevcontainerModelExtractor.ModelNotFoundException) {
    error("no devcontainer.json in the repository (fetched into ${e.tempDir})")
  }
  models.forEach { (path, result) ->
    result.onSuccess { println("$path: ${it.model.name.orEmpty()} image=${it.model.image} context=${it.remoteContextDir}") }
      .onFailure { println("$path: error: ${it.message}") }
  }
}

/**
 * Builds a devcontainer whose sources are a clone of the repository in a volume: with [localModel],
 * from that local devcontainer.json; without it, from a devcontainer.json of the repository (the
 * one `gitData.modelPath` names, else the first).
 */
internal suspend fun devcontainerFromGit(agent: DockerAgent, gitData: DevcontainerBuildStrategy.GitData, localModel: Path?): Devcontainer {
  val sources = GitCloneSourcesProvider(agent, gitData, GIT_IMAGE)
  val strategy = if (localModel != null) {
    val modelFile = localModel.toAbsolutePath()
    val localData = DevcontainerBuildStrategy.LocalBuildData(modelFile, DevcontainerPaths.computeSourcesMountPath(modelFile) ?: modelFile.parent, false)
    BuildDevcontainerFromLocalDataWithSourcesFromGit(agent, gitData, sources, localData, "/workspaces")
  }
  else {
    val selector = object : BuildDevcontainerFromRemoteDataWithSourcesFromGit.ModelFileSelector {
      override suspend fun select(files: List<BuildDevcontainerFromRemoteDataWithSourcesFromGit.ModelFile>) =
        files.firstOrNull() ?: error("No devcontainer.json in ${gitData.url}")
    }
    BuildDevcontainerFromRemoteDataWithSourcesFromGit(agent, sources, selector, gitData, null, GIT_IMAGE, "/workspaces")
  }
  return DevcontainerBuildingFacade.buildDevcontainer(strategy, agent) { it }
}

/** The entries of a git config file, read by the host's git. */
internal suspend fun readGitConfig(file: Path): Map<String, String> =
  LocalCli("git").run("config", "--file", file.toString(), "--list") { lines ->
    lines.filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
  }

/**
 * `devcontainer-up --git <url> [--branch b] [--config path] [--git-config file] [--local devcontainer.json]`:
 * builds and starts the devcontainer with the repository cloned into a volume, then shows the git
 * setup in the container: the owner of the workspace, the remote user's global git config and
 * `git status` run by that user.
 */
fun devcontainerUpGitExample(args: List<String>) = withGitTerminal { agent ->
  val options = args.chunked(2).associate { it[0] to it.getOrElse(1) { "" } }
  val url = options["--git"] ?: error("usage: devcontainer-up --git <url> [--branch b] [--config path] [--git-config file] [--local devcontainer.json]")
  val gitConfig = options["--git-config"]?.let { readGitConfig(Path.of(it)) } ?: emptyMap()
  val gitData = DevcontainerBuildStrategy.GitData(url, options["--branch"] ?: "main", options["--config"], gitConfig)
  val devcontainer = devcontainerFromGit(agent, gitData, options["--local"]?.let { Path.of(it) })
  val container = devcontainer.agentContainer
  println("\ncontainer ${devcontainer.containerId.take(12)}, workspace ${devcontainer.workspacePath}")
  container.containerLabels.filterKeys { it.startsWith("com.intellij.devcontainer.") }.toSortedMap().forEach { (k, v) -> println("  $k=$v") }
  for (command in listOf(arrayOf("ls", "-ld", devcontainer.workspacePath, "${devcontainer.workspacePath}/.git"),
                         arrayOf("git", "config", "--global", "--list"),
                         arrayOf("git", "-C", devcontainer.workspacePath, "status", "--short", "--branch"))) {
    val result = container.execCommand(*command, user = devcontainer.remoteUser()).await()
    println("$ ${command.joinToString(" ")}  (exit ${result.exitCode})")
    (result.stdOut + result.stdErr).filter { it.isNotBlank() }.forEach { println("  $it") }
  }
}
