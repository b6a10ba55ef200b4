package com.intellij.docker.example

import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.deploy
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * `deploy [image [command…]]`: deploys a container of the image (busybox:latest by default, pulled from its
 * registry when missing) running the command, with the deployment's output on a TTY pipe shown here; waits
 * for the container to exit, prints its exit code and removes it.
 */
@OptIn(DelicateCoroutinesApi::class)
fun deployExample(args: List<String>) = runBlocking {
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val agent = connectAgent(scope)
  // The host's terminal: what the deployment prints to the pipe is copied to stdout.
  val pipe = DockerTerminalPipe.WithTty(scope)
  // A daemon thread, so a pipe that never ends cannot keep the JVM alive; it stops once closing
  // the pipe ends terminalOutput.
  val output = thread(isDaemon = true) { pipe.terminalOutput.copyTo(System.out) }
  try {
    // The first argument is the image; the echo runs only when no command follows it.
    val command = args.drop(1).ifEmpty { listOf("echo", "hello from the deployed container") }
    val config = DockerDeploymentConfig.FromTag(args.firstOrNull() ?: "busybox:latest",
                                                runConfig = DockerDeploymentConfig.ForContainer { withCmd(command) })
    // Inside the pipe's context the deployment's messages go to the pipe, and so to stdout.
    val container = withContext(pipe) { agent.createDeployment(config) { it }.deploy() }.createdAgentContainer!!
    // The first 12 characters of the ID are enough to name the container here.
    println("\ncontainer ${container.containerId.take(12)} exited with ${container.waitForExit().await()}")
    container.deleteContainer().await()
  }
  finally {
    // The pipe is closed first so the copy can end; the join below then waits at most 5 s.
    pipe.close()
    // The output ends with the pipe; the host waits for it so that nothing is cut off.
    output.join(5000)
    agent.disconnect()
  }
}
