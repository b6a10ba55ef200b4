package com.intellij.docker.example

import com.intellij.docker.agent.readFileContent
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

/**
 * `agent-exec [command …]`: starts a busybox container through the Docker agent, runs the command in it
 * (default `uname -a`), copies a text into it and reads it back, stops it and prints its log, then removes it.
 */
fun agentExecExample(command: List<String>) = runBlocking {
  val agent = connectAgent()
  // The container is created outside the try, so a failed create leaves nothing to remove. The
  // sleep keeps it running for 300 s, long enough for the exec and the copy.
  val id = agent.dockerClient.createContainerCmd("busybox:latest").withCmd("sh", "-c", "echo started; sleep 300").exec().id
  try {
    agent.dockerClient.startContainerCmd(id).exec()
    val container = agent.findContainer(id).getOrThrow()
    // With no command given, `uname -a` runs.
    val result = container.execCommand(*command.ifEmpty { listOf("uname", "-a") }.toTypedArray()).await()
    println("exec: exit code ${result.exitCode}")
    result.stdOut.filter { it.isNotEmpty() }.forEach { println("  out: $it") }
    result.stdErr.filter { it.isNotEmpty() }.forEach { println("  err: $it") }
    container.copyContentToContainer("hello from the example host\n".toByteArray(), "/tmp/hello.txt")
    print("read back /tmp/hello.txt: ${container.readFileContent("/tmp/hello.txt")}")
    container.killContainer().await()
    println("log:")
    print(container.showLog(true, 10).await().terminalOutput.readAllBytes().decodeToString().replace("\r\n", "\n"))
  }
  finally {
    // Force removes the container even when a step threw before the kill, while it was still
    // running.
    agent.dockerClient.removeContainerCmd(id).withForce(true).exec()
    agent.disconnect()
  }
}
