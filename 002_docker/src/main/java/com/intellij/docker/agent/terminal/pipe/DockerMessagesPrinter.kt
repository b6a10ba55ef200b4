package com.intellij.docker.agent.terminal.pipe

/**
 * Prints status lines of the agent's jobs.
 */
interface DockerMessagesPrinter {
  fun printSuccess(success: String)
  fun printWarning(warning: String)
  fun printInfo(info: String)
  fun printError(error: String)
}
