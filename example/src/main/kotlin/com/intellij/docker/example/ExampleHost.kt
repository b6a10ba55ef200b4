package com.intellij.docker.example

import kotlin.system.exitProcess

/**
 * The example host: does the host's part (the stand-in application, what the host hands the
 * project's entry classes) and calls them. One sub-command per part of the project.
 */
fun main(args: Array<String>) {
  val rest = args.drop(1)
  when (args.firstOrNull()) {
    "devcontainer-model" -> devcontainerModel(rest)
    "devcontainer-up" -> withFeatureSources { devcontainerUpExample(rest) }
    "devcontainer" -> devcontainerExample(rest)
    "devcontainer-features" -> devcontainerFeatures(rest)
    "files" -> runFiles(rest)
    "agent" -> agentExample()
    "agent-exec" -> agentExecExample(rest)
    "deploy" -> deployExample(rest)
    "docker-cli" -> dockerCli(rest)
    "registry" -> registryExample(rest)
    else -> {
      System.err.println("usage: <sub-command> [arguments]")
      exitProcess(2)
    }
  }
}
