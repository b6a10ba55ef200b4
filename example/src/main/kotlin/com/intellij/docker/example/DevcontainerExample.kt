package com.intellij.docker.example

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.getConnectionParams
import com.intellij.docker.agent.devcontainers.modifyConfigFile
import com.intellij.docker.agent.devcontainers.readConfig
import com.intellij.docker.agent.devcontainers.remoteUser
import com.intellij.docker.agent.devcontainers.shouldStopAfterShutdown
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.COMPOSE_SERVICE_LABEL_KEY
import com.intellij.docker.agent.util.getComposeData
import java.nio.file.Path
import kotlin.concurrent.thread
import kotlin.io.path.exists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** The devcontainer.json of a project folder: `.devcontainer/devcontainer.json`, else `.devcontainer.json`. */
internal fun defaultModelFile(project: Path): Path =
  project.resolve(".devcontainer/devcontainer.json").takeIf { it.exists() } ?: project.resolve(".devcontainer.json")

/**
 * Builds and starts the devcontainer of [project] with its sources mounted, as the IDE's "create
 * with mounted sources" does; the build's messages go to [pipe]. Returns once the container runs
 * and the lifecycle commands that `waitFor` names are done.
 */
internal suspend fun devcontainerUp(agent: DockerAgent, project: Path, modelFile: Path, pipe: DockerTerminalPipe.WithTty): Devcontainer {
  // mount = true makes this the mounted-sources build.
  val strategy = BuildDevcontainerFromLocalDataWithMountSources(
    agent, DevcontainerBuildStrategy.LocalBuildData(modelFile.toAbsolutePath(), project.toAbsolutePath(), mount = true), "/workspaces")
  // The build's messages go to the pipe through its context.
  return withContext(pipe) { DevcontainerBuildingFacade.buildDevcontainer(strategy, agent) { it } }
}

/** Waits for the lifecycle commands that the build left running on the agent's scope. */
internal suspend fun awaitLifecycle(agent: DockerAgent) = agent.scope.coroutineContext[Job]!!.children.toList().joinAll()

/**
 * `devcontainer-up <project folder> [devcontainer.json]`: builds and starts the devcontainer, waits
 * for its lifecycle commands, prints the container, its labels, its remote user and its host config.
 */
fun devcontainerUpExample(args: List<String>) = withHostTerminal { agent, pipe ->
  val project = Path.of(args.firstOrNull() ?: error("usage: devcontainer-up <project folder> [devcontainer.json]"))
  // Without a second argument the model is found in the project folder.
  val devcontainer = devcontainerUp(agent, project, args.getOrNull(1)?.let { Path.of(it) } ?: defaultModelFile(project), pipe)
  // Waits for the lifecycle commands, so the output below reflects the container after them.
  awaitLifecycle(agent)
  println("\ncontainer ${devcontainer.containerId.take(12)} ${devcontainer.agentContainer.containerName.orEmpty()}")
  // Only the devcontainer labels, sorted so the order is stable.
  devcontainer.agentContainer.containerLabels.filterKeys { it.startsWith("com.intellij.devcontainer.") }.toSortedMap()
    .forEach { (key, value) -> println("  $key=$value") }
  val user = devcontainer.remoteUser()
  // With a null user the command runs as the container's own user.
  val id = devcontainer.agentContainer.execCommand("id", user = user).await().stdOut.joinToString("").trim()
  println("remote user: ${user ?: "(the container's)"}, in the container: $id")
  println("host config: ${devcontainer.readConfig()}")
  // Printed only for a container of a compose project.
  devcontainer.agentContainer.getComposeData()?.let { compose ->
    println("compose project ${compose.project} (${compose.files.joinToString()}):")
    // Each container of the project is looked up again by ID; that result carries the state that
    // is printed.
    agent.obtainContainers().getOrThrow().filter { it.getComposeData()?.project == compose.project }
      .map { agent.findContainer(it.containerId).getOrThrow() }
      .forEach { println("  ${it.containerLabels[COMPOSE_SERVICE_LABEL_KEY]}: ${it.containerName} ${it.info?.state?.status.orEmpty()}") }
  }
}

/**
 * `devcontainer <start|stop|delete|config> <container id or name> [key=value…]`: wraps the container
 * as a devcontainer and starts, stops (when its shutdown action says so) or deletes it, or prints its
 * host config and connection parameters, and with `key=value` arguments sets those parameters.
 */
fun devcontainerExample(args: List<String>) = withHostTerminal { agent, _ ->
  val (action, name) = args.takeIf { it.size >= 2 } ?: error("usage: devcontainer <start|stop|delete|config> <container id or name>")
  val devcontainer = agent.findContainer(name).getOrThrow().asDevcontainer() ?: error("$name is not a devcontainer")
  when (action) {
    "start" -> devcontainer.start().also { awaitLifecycle(agent) }
    "stop" -> if (devcontainer.shouldStopAfterShutdown()) devcontainer.stop() else println("shutdownAction none: left running")
    "delete" -> devcontainer.delete()
    "config" -> {
      println("host config: ${devcontainer.readConfig()}")
      // "a=b=c" gives a → "b=c"; "a" with no '=' gives a → "a".
      val params = args.drop(2).associate { it.substringBefore('=') to it.substringAfter('=') }
      // Merged into the existing parameters; a key given here replaces the one stored.
      if (params.isNotEmpty()) devcontainer.modifyConfigFile { it.copy(connectionParams = it.connectionParams.orEmpty() + params) }
      println("connection params: ${devcontainer.getConnectionParams()}")
    }
    else -> error("unknown action $action")
  }
  // null when the container is gone or has no info.
  val running = agent.findContainer(devcontainer.containerId).getOrNull()?.info?.isRunning
  println("$action: ${devcontainer.containerId.take(12)} ${if (running == null) "is gone" else if (running) "is running" else "is stopped"}")
}

/** Connects the agent and shows what a job prints to its TTY pipe on stdout, as the host's terminal. */
private fun withHostTerminal(block: suspend (DockerAgent, DockerTerminalPipe.WithTty) -> Unit) = runBlocking {
  // The pipe gets a scope of its own: the agent's scope is where the build leaves its lifecycle commands running.
  val agent = connectAgent(CoroutineScope(SupervisorJob() + Dispatchers.Default))
  val pipe = DockerTerminalPipe.WithTty(CoroutineScope(SupervisorJob() + Dispatchers.Default))
  // Daemon, so a pipe that never ends cannot hold the process; closing the pipe ends the copy.
  val output = thread(isDaemon = true) { pipe.terminalOutput.copyTo(System.out) }
  try {
    block(agent, pipe)
  }
  finally {
    pipe.close()
    // Waits at most 5 s so that the tail of the output is not cut off.
    output.join(5000)
    agent.disconnect()
  }
}
